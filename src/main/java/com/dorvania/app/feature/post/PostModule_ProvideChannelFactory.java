/*
 * Supplies the @Channel string by calling provideChannel on the held module each time get runs. A
 * null result is turned into a NullPointerException carrying the message below.
 */
package com.dorvania.app.feature.post;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PostModule_ProvideChannelFactory implements Factory<String> {
    @SuppressWarnings("WeakerAccess")
    private final PostModule module;

    public PostModule_ProvideChannelFactory(PostModule module) {
        // Checked only when JVM assertions are enabled; otherwise a null module fails later,
        // inside get.
        assert module != null;
        this.module = module;
    }

    @Override
    public String get() {
        return Preconditions.checkNotNull(module.provideChannel(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<String> create(PostModule module) {
        return new PostModule_ProvideChannelFactory(module);
    }
}

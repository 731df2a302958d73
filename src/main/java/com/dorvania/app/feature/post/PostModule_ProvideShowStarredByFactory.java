/*
 * Supplies the @ShowStarredBy flag from the held module on each get call.
 */
package com.dorvania.app.feature.post;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PostModule_ProvideShowStarredByFactory implements Factory<Boolean> {
    @SuppressWarnings("WeakerAccess")
    private final PostModule module;

    public PostModule_ProvideShowStarredByFactory(PostModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Boolean get() {
        // The primitive boolean is autoboxed to a non-null Boolean, so this null check cannot
        // fail. It returns the flag given to the module's constructor.
        return Preconditions.checkNotNull(module.provideShowStarredBy(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Boolean> create(PostModule module) {
        return new PostModule_ProvideShowStarredByFactory(module);
    }
}

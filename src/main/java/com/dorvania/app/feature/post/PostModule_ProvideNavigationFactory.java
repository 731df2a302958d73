/*
 * Supplies PostNavigation by returning the module's constructor-given navigation object. A null
 * navigation passed to the module is caught here as a NullPointerException on get.
 */
package com.dorvania.app.feature.post;

import com.dorvania.app.feature.post.ui.PostNavigation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PostModule_ProvideNavigationFactory implements Factory<PostNavigation> {
    @SuppressWarnings("WeakerAccess")
    private final PostModule module;

    public PostModule_ProvideNavigationFactory(PostModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public PostNavigation get() {
        // Returns the same object on every call, because the module stores one navigation
        // instance.
        return Preconditions.checkNotNull(module.provideNavigation(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PostNavigation> create(PostModule module) {
        return new PostModule_ProvideNavigationFactory(module);
    }
}

/*
 * Supplies PostPresenter by fetching PostNavigation from its provider and calling the held
 * module's providePostPresenter. The module then adds its stored yublId.
 */
package com.dorvania.app.feature.post;

import com.dorvania.app.feature.post.ui.PostNavigation;
import com.dorvania.app.feature.post.ui.PostPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PostModule_ProvidePostPresenterFactory implements Factory<PostPresenter> {
    private final PostModule module;
    /**
     * Expected to yield the module's own navigation object through the navigation binding.
     */
    private final Provider<PostNavigation> postNavigationProvider;

    public PostModule_ProvidePostPresenterFactory(
            PostModule module,
            Provider<PostNavigation> postNavigationProvider) {
        assert module != null;
        this.module = module;
        assert postNavigationProvider != null;
        this.postNavigationProvider = postNavigationProvider;
    }

    @Override
    public PostPresenter get() {
        // Each call builds a new presenter. The result is null-checked, so a null would surface as
        // a NullPointerException with the message below.
        return Preconditions.checkNotNull(
                module.providePostPresenter(postNavigationProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PostPresenter> create(
            PostModule module,
            Provider<PostNavigation> postNavigationProvider) {
        return new PostModule_ProvidePostPresenterFactory(module, postNavigationProvider);
    }
}

/*
 * Supplies the FeedNavigator binding. provideFeedNavigator is static, so no module instance is
 * held, only a Context provider.
 */
package com.dorvania.app.feature.post;

import android.content.Context;

import com.dorvania.app.feature.feed.ui.FeedNavigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PostModule_ProvideFeedNavigatorFactory implements Factory<FeedNavigator> {
    private final Provider<Context> contextProvider;

    public PostModule_ProvideFeedNavigatorFactory(Provider<Context> contextProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public FeedNavigator get() {
        // The Context is fetched on each get, so every navigator built here starts activities from
        // whatever Context the provider returns at that time.
        return Preconditions.checkNotNull(PostModule.provideFeedNavigator(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<FeedNavigator> create(Provider<Context> contextProvider) {
        return new PostModule_ProvideFeedNavigatorFactory(contextProvider);
    }
}

/*
 * Supplies the FeedApi binding by fetching a PostApi from its provider and passing it to the held
 * module's provideFeedApi. The result is null-checked before it is returned.
 */
package com.dorvania.app.feature.post;

import com.dorvania.app.feature.feed.api.FeedApi;
import com.dorvania.app.feature.post.api.PostApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PostModule_ProvideFeedApiFactory implements Factory<FeedApi> {
    @SuppressWarnings("WeakerAccess")
    private final PostModule module;

    @SuppressWarnings("WeakerAccess")
    private final Provider<PostApi> postApiProvider;

    public PostModule_ProvideFeedApiFactory(PostModule module, Provider<PostApi> postApiProvider) {
        // These asserts run only with assertions enabled; without them a null argument fails on
        // the first get.
        assert module != null;
        this.module = module;
        assert postApiProvider != null;
        this.postApiProvider = postApiProvider;
    }

    @Override
    public FeedApi get() {
        // A PostApi is requested from the provider on each call, and each call builds a new
        // adapter object over it.
        return Preconditions.checkNotNull(module.provideFeedApi(postApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<FeedApi> create(PostModule module, Provider<PostApi> postApiProvider) {
        return new PostModule_ProvideFeedApiFactory(module, postApiProvider);
    }
}

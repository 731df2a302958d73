/*
 * Builds the FeedService for the post screen. It pulls the feed API, post API, relations API, host
 * and scheduler from their providers on each get and passes them to the held module's
 * provideFeedService. There the module adds the "public" channel and a cache that stores nothing.
 * A null result is rejected with a NullPointerException from Preconditions.checkNotNull, and
 * create is a static shortcut to the constructor.
 */
package com.dorvania.app.feature.post;

import com.dorvania.app.feature.feed.api.FeedApi;
import com.dorvania.app.feature.feed.api.FeedService;
import com.dorvania.app.feature.relations.api.RelationsApi;
import com.dorvania.app.feature.yubl.api.YublApi;
import com.dorvania.app.network.Host;
import com.dorvania.app.rx.RxScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PostModule_ProvideFeedServiceFactory implements Factory<FeedService> {
    /**
     * Held because provideFeedService is an instance method of PostModule.
     */
    private final PostModule module;
    /**
     * Expected to return the single-post FeedApi adapter bound by the same module.
     */
    private final Provider<FeedApi> feedApiProvider;
    private final Provider<YublApi> yublApiProvider;
    private final Provider<RelationsApi> relationApiProvider;
    private final Provider<Host> hostProvider;
    private final Provider<RxScheduler> schedulerProvider;

    public PostModule_ProvideFeedServiceFactory(
            PostModule module,
            Provider<FeedApi> feedApiProvider,
            Provider<YublApi> yublApiProvider,
            Provider<RelationsApi> relationApiProvider,
            Provider<Host> hostProvider,
            Provider<RxScheduler> schedulerProvider) {
        // The asserts fire only when JVM assertions are enabled. A null provider otherwise fails
        // on the first get.
        assert module != null;
        this.module = module;
        assert feedApiProvider != null;
        this.feedApiProvider = feedApiProvider;
        assert yublApiProvider != null;
        this.yublApiProvider = yublApiProvider;
        assert relationApiProvider != null;
        this.relationApiProvider = relationApiProvider;
        assert hostProvider != null;
        this.hostProvider = hostProvider;
        assert schedulerProvider != null;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public FeedService get() {
        // Argument order must match provideFeedService's parameter list: feed API, yubl API,
        // relations API, host, scheduler. Each call queries all five providers once and creates a
        // fresh service.
        return Preconditions.checkNotNull(
                module.provideFeedService(
                        feedApiProvider.get(),
                        yublApiProvider.get(),
                        relationApiProvider.get(),
                        hostProvider.get(),
                        schedulerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<FeedService> create(
            PostModule module,
            Provider<FeedApi> feedApiProvider,
            Provider<YublApi> yublApiProvider,
            Provider<RelationsApi> relationApiProvider,
            Provider<Host> hostProvider,
            Provider<RxScheduler> schedulerProvider) {
        // Same argument order as the constructor. It only forwards to it.
        return new PostModule_ProvideFeedServiceFactory(
                module,
                feedApiProvider,
                yublApiProvider,
                relationApiProvider,
                hostProvider,
                schedulerProvider);
    }
}

/*
 * Produces FeedService instances for Dagger. On every get() it calls FeedModule.provideFeedService
 * with the feed API, yubl API, relations API, host, cache and scheduler taken from six providers,
 * in that order. The module is held because provideFeedService is an instance method that reads
 * the channel. No result is cached, so repeated get() calls build separate services, and a null
 * from the module becomes a NullPointerException through checkNotNull.
 */
package com.dorvania.app.feature.feed;

import com.dorvania.app.feature.feed.api.FeedApi;
import com.dorvania.app.feature.feed.api.FeedService;
import com.dorvania.app.feature.relations.api.RelationsApi;
import com.dorvania.app.feature.yubl.api.YublApi;
import com.dorvania.app.network.Cache;
import com.dorvania.app.network.Host;
import com.dorvania.app.rx.RxScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FeedModule_ProvideFeedServiceFactory implements Factory<FeedService> {
  private final FeedModule module;

  /**
   * Source of the FeedApi argument; whatever it returns is what the service uses for feed
   * requests.
   */
  private final Provider<FeedApi> feedApiProvider;

  private final Provider<YublApi> yublApiProvider;

  private final Provider<RelationsApi> relationsApiProvider;

  private final Provider<Host> hostProvider;

  private final Provider<Cache> cacheProvider;

  private final Provider<RxScheduler> schedulerProvider;

  public FeedModule_ProvideFeedServiceFactory(
      FeedModule module,
      Provider<FeedApi> feedApiProvider,
      Provider<YublApi> yublApiProvider,
      Provider<RelationsApi> relationsApiProvider,
      Provider<Host> hostProvider,
      Provider<Cache> cacheProvider,
      Provider<RxScheduler> schedulerProvider) {
    // These asserts are checked only when assertions are enabled, so a null provider may otherwise
    // pass here and fail later in get().
    assert module != null;
    this.module = module;
    assert feedApiProvider != null;
    this.feedApiProvider = feedApiProvider;
    assert yublApiProvider != null;
    this.yublApiProvider = yublApiProvider;
    assert relationsApiProvider != null;
    this.relationsApiProvider = relationsApiProvider;
    assert hostProvider != null;
    this.hostProvider = hostProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public FeedService get() {
    // Provider values are fetched at call time, not at construction, so each get() uses whatever
    // the providers return at that moment.
    return Preconditions.checkNotNull(
        module.provideFeedService(
            feedApiProvider.get(),
            yublApiProvider.get(),
            relationsApiProvider.get(),
            hostProvider.get(),
            cacheProvider.get(),
            schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut that only forwards to the constructor and returns the result typed as
   * Factory<FeedService>.
   */
  public static Factory<FeedService> create(
      FeedModule module,
      Provider<FeedApi> feedApiProvider,
      Provider<YublApi> yublApiProvider,
      Provider<RelationsApi> relationsApiProvider,
      Provider<Host> hostProvider,
      Provider<Cache> cacheProvider,
      Provider<RxScheduler> schedulerProvider) {
    return new FeedModule_ProvideFeedServiceFactory(
        module,
        feedApiProvider,
        yublApiProvider,
        relationsApiProvider,
        hostProvider,
        cacheProvider,
        schedulerProvider);
  }
}

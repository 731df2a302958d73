/*
 * Dagger factory for the FeedStateCache binding. It takes a Provider of YublStateCache and returns
 * that object through provideFeedStateCache, which only changes its static type.
 */
package com.dorvania.app;

import com.dorvania.app.feature.feed.FeedStateCache;
import com.dorvania.app.network.YublStateCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideFeedStateCacheFactory implements Factory<FeedStateCache> {
  private final Provider<YublStateCache> yublStateCacheProvider;

  public ApplicationModule_ProvideFeedStateCacheFactory(Provider<YublStateCache> yublStateCacheProvider) {  
    assert yublStateCacheProvider != null;
    this.yublStateCacheProvider = yublStateCacheProvider;
  }

  @Override
  public FeedStateCache get() {  
    // The result is whatever the provider yields. When that is the singleton YublStateCache, this
    // binding and StateCache share one object. A null from the provider throws here.
    return Preconditions.checkNotNull(
        ApplicationModule.provideFeedStateCache(yublStateCacheProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FeedStateCache> create(Provider<YublStateCache> yublStateCacheProvider) {  
    return new ApplicationModule_ProvideFeedStateCacheFactory(yublStateCacheProvider);
  }
}

/*
 * Turns the injected Cache into a YublStateCache through the module's static provideYublStateCache
 * method, and fails on null. In the component this YublStateCache feeds both the StateCache and
 * FeedStateCache factories, so it sits between the network Cache and those two caches.
 */
package com.dorvania.app;

import com.dorvania.app.network.Cache;
import com.dorvania.app.network.YublStateCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideYublStateCacheFactory
    implements Factory<YublStateCache> {
  private final Provider<Cache> cacheProvider;

  public ApplicationModule_ProvideYublStateCacheFactory(Provider<Cache> cacheProvider) {
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public YublStateCache get() {
    return Preconditions.checkNotNull(
        ApplicationModule.provideYublStateCache(cacheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<YublStateCache> create(Provider<Cache> cacheProvider) {
    return new ApplicationModule_ProvideYublStateCacheFactory(cacheProvider);
  }
}

/*
 * Supplies a StateCache by taking a YublStateCache from the injected provider and passing it to
 * the module's static provideStateCache method. A null result is rejected. Because get() asks the
 * provider on every call, whether the YublStateCache is shared depends on how the caller wrapped
 * that provider.
 */
package com.dorvania.app;

import com.dorvania.app.feature.yubl.ui.StateCache;
import com.dorvania.app.network.YublStateCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideStateCacheFactory implements Factory<StateCache> {
  private final Provider<YublStateCache> yublStateCacheProvider;

  public ApplicationModule_ProvideStateCacheFactory(
      Provider<YublStateCache> yublStateCacheProvider) {
    assert yublStateCacheProvider != null;
    this.yublStateCacheProvider = yublStateCacheProvider;
  }

  @Override
  public StateCache get() {
    return Preconditions.checkNotNull(
        ApplicationModule.provideStateCache(yublStateCacheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StateCache> create(Provider<YublStateCache> yublStateCacheProvider) {
    return new ApplicationModule_ProvideStateCacheFactory(yublStateCacheProvider);
  }
}

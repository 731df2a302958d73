/*
 * Dagger factory for the asset manager: each get pulls a Context, a bitmap cache, a logger and an
 * Rx scheduler from their providers and passes them to YublModule.provideYublAssetManager, which
 * builds a new YublAssetManager. The factory stores only the four providers and keeps no result.
 */
package com.dorvania.app.feature.yubl;

import android.content.Context;

import com.dorvania.app.feature.assetmanager.AssetManager;
import com.dorvania.app.feature.cache.BitmapCache;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.utils.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class YublModule_ProvideYublAssetManagerFactory implements Factory<AssetManager> {
  private final Provider<Context> contextProvider;

  private final Provider<BitmapCache> bitmapCacheProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<RxScheduler> schedulerProvider;

  public YublModule_ProvideYublAssetManagerFactory(
      Provider<Context> contextProvider,
      Provider<BitmapCache> bitmapCacheProvider,
      Provider<Logger> loggerProvider,
      Provider<RxScheduler> schedulerProvider) {
    // The asserts take effect only when assertions are enabled; otherwise a null provider is
    // stored and fails when get calls it.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert bitmapCacheProvider != null;
    this.bitmapCacheProvider = bitmapCacheProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public AssetManager get() {
    // The four providers are asked in parameter order, and a null asset manager ends in a
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        YublModule.provideYublAssetManager(
            contextProvider.get(),
            bitmapCacheProvider.get(),
            loggerProvider.get(),
            schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creation path matching the constructor, taking the providers in the same order.
   */
  public static Factory<AssetManager> create(
      Provider<Context> contextProvider,
      Provider<BitmapCache> bitmapCacheProvider,
      Provider<Logger> loggerProvider,
      Provider<RxScheduler> schedulerProvider) {
    return new YublModule_ProvideYublAssetManagerFactory(
        contextProvider, bitmapCacheProvider, loggerProvider, schedulerProvider);
  }
}

/*
 * Dagger factory that builds a BitmapCache by calling the static
 * ApplicationModule.provideBitmapCache with a logger pulled from its provider.
 */
package com.dorvania.app;

import com.dorvania.app.feature.cache.BitmapCache;
import com.dorvania.app.utils.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideBitmapCacheFactory implements Factory<BitmapCache> {
  private final Provider<Logger> loggerProvider;

  public ApplicationModule_ProvideBitmapCacheFactory(Provider<Logger> loggerProvider) {  
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public BitmapCache get() {  
    // Each get resolves the logger again and makes a new YublBitmapCache. A null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        ApplicationModule.provideBitmapCache(loggerProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BitmapCache> create(Provider<Logger> loggerProvider) {  
    return new ApplicationModule_ProvideBitmapCacheFactory(loggerProvider);
  }
}

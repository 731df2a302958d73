/*
 * Fills the injected fields of the application object. It holds one Provider each for the access
 * token interceptor, analytics, the session expiry interceptor, the network cache and the bitmap
 * cache. injectMembers pulls a value from each provider and writes it straight into the instance's
 * fields. Calling injectMembers again asks every provider again; whether the same objects come
 * back depends on those providers. create() is only a wrapper around the constructor.
 */
package com.dorvania.app;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.cache.BitmapCache;
import com.dorvania.app.network.AccessTokenInterceptor;
import com.dorvania.app.network.Cache;
import com.dorvania.app.network.SessionExpiredInterceptor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class YublAndroidApp_MembersInjector implements MembersInjector<YublAndroidApp> {
  private final Provider<AccessTokenInterceptor> accessTokenInterceptorProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<SessionExpiredInterceptor> sessionExpiredInterceptorProvider;

  private final Provider<Cache> cacheProvider;

  private final Provider<BitmapCache> bitmapCacheProvider;

  public YublAndroidApp_MembersInjector(
      Provider<AccessTokenInterceptor> accessTokenInterceptorProvider,
      Provider<Analytics> analyticsProvider,
      Provider<SessionExpiredInterceptor> sessionExpiredInterceptorProvider,
      Provider<Cache> cacheProvider,
      Provider<BitmapCache> bitmapCacheProvider) {
    // These asserts only check when assertions are enabled at run time; without them a null
    // provider is stored and fails on the first injectMembers.
    assert accessTokenInterceptorProvider != null;
    this.accessTokenInterceptorProvider = accessTokenInterceptorProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert sessionExpiredInterceptorProvider != null;
    this.sessionExpiredInterceptorProvider = sessionExpiredInterceptorProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
    assert bitmapCacheProvider != null;
    this.bitmapCacheProvider = bitmapCacheProvider;
  }

  public static MembersInjector<YublAndroidApp> create(
      Provider<AccessTokenInterceptor> accessTokenInterceptorProvider,
      Provider<Analytics> analyticsProvider,
      Provider<SessionExpiredInterceptor> sessionExpiredInterceptorProvider,
      Provider<Cache> cacheProvider,
      Provider<BitmapCache> bitmapCacheProvider) {
    return new YublAndroidApp_MembersInjector(
        accessTokenInterceptorProvider,
        analyticsProvider,
        sessionExpiredInterceptorProvider,
        cacheProvider,
        bitmapCacheProvider);
  }

  @Override
  public void injectMembers(YublAndroidApp instance) {
    // A null instance fails at once with a clear message, before any provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The providers are asked in this order, cache first and analytics last. If one throws, the
    // fields before it are already set and the ones after it stay unset.
    instance.cache = cacheProvider.get();
    instance.bitmapCache = bitmapCacheProvider.get();
    instance.accessTokenInterceptor = accessTokenInterceptorProvider.get();
    instance.sessionExpiredInterceptor = sessionExpiredInterceptorProvider.get();
    instance.analytics = analyticsProvider.get();
  }
}

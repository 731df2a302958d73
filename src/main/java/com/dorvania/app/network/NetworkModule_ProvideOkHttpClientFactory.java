/*
 * Dagger factory for the shared OkHttpClient. get() resolves the access-token interceptor,
 * session-expired interceptor, Analytics and Logger providers and hands them to
 * NetworkModule.provideOkHttpClient. Every call builds a new client with a new circuit breaker, so
 * fail counts are shared only by callers holding the same client.
 */
package com.dorvania.app.network;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.utils.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<AccessTokenInterceptor> accessTokenInterceptorProvider;
  private final Provider<SessionExpiredInterceptor> sessionExpiredInterceptorProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<Logger> loggerProvider;

  public NetworkModule_ProvideOkHttpClientFactory(
      Provider<AccessTokenInterceptor> accessTokenInterceptorProvider,
      Provider<SessionExpiredInterceptor> sessionExpiredInterceptorProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Logger> loggerProvider) {
    // These asserts take effect only with assertions enabled; a null provider otherwise surfaces
    // at get().
    assert accessTokenInterceptorProvider != null;
    this.accessTokenInterceptorProvider = accessTokenInterceptorProvider;
    assert sessionExpiredInterceptorProvider != null;
    this.sessionExpiredInterceptorProvider = sessionExpiredInterceptorProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public OkHttpClient get() {
    // Providers are read in the module method's parameter order. Resolving Analytics builds its
    // own separate client and does not call back into this factory.
    return Preconditions.checkNotNull(
        NetworkModule.provideOkHttpClient(
            accessTokenInterceptorProvider.get(),
            sessionExpiredInterceptorProvider.get(),
            analyticsProvider.get(),
            loggerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(
      Provider<AccessTokenInterceptor> accessTokenInterceptorProvider,
      Provider<SessionExpiredInterceptor> sessionExpiredInterceptorProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Logger> loggerProvider) {  
    return new NetworkModule_ProvideOkHttpClientFactory(
        accessTokenInterceptorProvider,
        sessionExpiredInterceptorProvider,
        analyticsProvider,
        loggerProvider);
  }
}

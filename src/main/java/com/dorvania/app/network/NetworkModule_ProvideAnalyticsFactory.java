/*
 * Dagger factory that builds Analytics by resolving eight providers and passing their values to
 * NetworkModule.provideAnalytics in that method's parameter order. The constructor and create()
 * take the same providers in the same order. get() asks each provider afresh on every call and
 * keeps nothing. A null from the module method makes checkNotNull throw NullPointerException with
 * the given message.
 */
package com.dorvania.app.network;

import android.app.Application;

import com.google.gson.Gson;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.debug.DebugUtils;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.user.UserSettings;
import com.dorvania.app.utils.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideAnalyticsFactory implements Factory<Analytics> {
  private final Provider<Application> applicationProvider;
  private final Provider<Logger> loggerProvider;
  private final Provider<DebugUtils> debugUtilsProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<Host> hostProvider;
  private final Provider<RxScheduler> rxSchedulerProvider;
  private final Provider<AccessTokenInterceptor> accessTokenInterceptorProvider;
  private final Provider<UserSettings> userSettingsProvider;

  public NetworkModule_ProvideAnalyticsFactory(
      Provider<Application> applicationProvider,
      Provider<Logger> loggerProvider,
      Provider<DebugUtils> debugUtilsProvider,
      Provider<Gson> gsonProvider,
      Provider<Host> hostProvider,
      Provider<RxScheduler> rxSchedulerProvider,
      Provider<AccessTokenInterceptor> accessTokenInterceptorProvider,
      Provider<UserSettings> userSettingsProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later, when get() calls it.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert debugUtilsProvider != null;
    this.debugUtilsProvider = debugUtilsProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert hostProvider != null;
    this.hostProvider = hostProvider;
    assert rxSchedulerProvider != null;
    this.rxSchedulerProvider = rxSchedulerProvider;
    assert accessTokenInterceptorProvider != null;
    this.accessTokenInterceptorProvider = accessTokenInterceptorProvider;
    assert userSettingsProvider != null;
    this.userSettingsProvider = userSettingsProvider;
  }

  @Override
  public Analytics get() {
    // Every call runs provideAnalytics anew, which builds a new OkHttpClient, Retrofit,
    // BigQueryService and set of contracts. The argument order must match that method's parameter
    // list.
    return Preconditions.checkNotNull(
        NetworkModule.provideAnalytics(
            applicationProvider.get(),
            loggerProvider.get(),
            debugUtilsProvider.get(),
            gsonProvider.get(),
            hostProvider.get(),
            rxSchedulerProvider.get(),
            accessTokenInterceptorProvider.get(),
            userSettingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that only forwards to the constructor and adds no checks of its own.
   */
  public static Factory<Analytics> create(
      Provider<Application> applicationProvider,
      Provider<Logger> loggerProvider,
      Provider<DebugUtils> debugUtilsProvider,
      Provider<Gson> gsonProvider,
      Provider<Host> hostProvider,
      Provider<RxScheduler> rxSchedulerProvider,
      Provider<AccessTokenInterceptor> accessTokenInterceptorProvider,
      Provider<UserSettings> userSettingsProvider) {  
    return new NetworkModule_ProvideAnalyticsFactory(
        applicationProvider,
        loggerProvider,
        debugUtilsProvider,
        gsonProvider,
        hostProvider,
        rxSchedulerProvider,
        accessTokenInterceptorProvider,
        userSettingsProvider);
  }
}

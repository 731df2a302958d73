/*
 * Wires the application-wide object graph. The Builder requires an ApplicationModule and a
 * NetworkModule, and the constructor runs initialize once to assign every provider field.
 * initialize creates the factories in dependency order, so each provider it passes along has
 * already been assigned. Most are wrapped in DoubleCheck, so the first get() creates the instance
 * and later calls return that same one. The getters and inject only read from these providers, so
 * objects are created lazily on first request rather than when the component is built.
 */
package com.dorvania.app;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.debug.DebugUtils;
import com.dorvania.app.feature.cache.BitmapCache;
import com.dorvania.app.feature.feed.FeedStateCache;
import com.dorvania.app.feature.video.VideoProvider;
import com.dorvania.app.feature.yubl.api.websocket.YublWebSocket;
import com.dorvania.app.feature.yubl.ui.StateCache;
import com.dorvania.app.network.AccessTokenInterceptor;
import com.dorvania.app.network.Cache;
import com.dorvania.app.network.Connectivity;
import com.dorvania.app.network.Host;
import com.dorvania.app.network.NetworkModule;
import com.dorvania.app.network.NetworkModule_ProvideAccessTokenInterceptorFactory;
import com.dorvania.app.network.NetworkModule_ProvideAnalyticsFactory;
import com.dorvania.app.network.NetworkModule_ProvideCacheFactory;
import com.dorvania.app.network.NetworkModule_ProvideConnectivityFactory;
import com.dorvania.app.network.NetworkModule_ProvideGsonFactory;
import com.dorvania.app.network.NetworkModule_ProvideHostFactory;
import com.dorvania.app.network.NetworkModule_ProvideOkHttpClientFactory;
import com.dorvania.app.network.NetworkModule_ProvideRetrofitBuilderFactory;
import com.dorvania.app.network.NetworkModule_ProvideSessionExpiredInterceptorFactory;
import com.dorvania.app.network.SessionExpiredInterceptor;
import com.dorvania.app.network.YublStateCache;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.user.UserSettings;
import com.dorvania.app.utils.Logger;
import com.dorvania.app.views.recycler.RecyclePool;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Each field below is assigned exactly once, in initialize, and never reassigned, so after
   * construction none of them is null.
   */
  private Provider<AccessTokenInterceptor> provideAccessTokenInterceptorProvider;

  private Provider<Application> provideApplicationProvider;

  private Provider<Logger> provideLoggerProvider;

  private Provider<DebugUtils> provideDebugUtilsProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<Host> provideHostProvider;

  private Provider<RxScheduler> provideSchedulerProvider;

  private Provider<UserSettings> provideUserSettingsProvider;

  private Provider<Analytics> provideAnalyticsProvider;

  private Provider<SessionExpiredInterceptor> provideSessionExpiredInterceptorProvider;

  private Provider<Cache> provideCacheProvider;

  private Provider<BitmapCache> provideBitmapCacheProvider;

  private MembersInjector<YublAndroidApp> yublAndroidAppMembersInjector;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit.Builder> provideRetrofitBuilderProvider;

  private Provider<PhoneNumberUtil> providePhoneNumberUtilProvider;

  private Provider<YublWebSocket> provideYublWebSocketProvider;

  private Provider<Connectivity> provideConnectivityProvider;

  private Provider<Context> provideContextProvider;

  private Provider<VideoProvider> provideVideoProvider;

  private Provider<RecyclePool> provideRecyclePoolProvider;

  private Provider<YublStateCache> provideYublStateCacheProvider;

  private Provider<StateCache> provideStateCacheProvider;

  private Provider<FeedStateCache> provideFeedStateCacheProvider;

  /**
   * Private: instances come only from Builder.build, which has already checked that both modules
   * are set.
   */
  private DaggerApplicationComponent(Builder builder) {
    // This assert only runs when Java assertions are enabled; build() is what really guards
    // against missing input.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Assigned first because Analytics, the app members injector, the OkHttp client and the web
    // socket all receive this provider later in this method.
    this.provideAccessTokenInterceptorProvider =
        DoubleCheck.provider(NetworkModule_ProvideAccessTokenInterceptorFactory.create());

    // This provider and the UserSettings provider both capture the same builder.applicationModule
    // instance, so both resolve through one module.
    this.provideApplicationProvider =
        DoubleCheck.provider(ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule));

    this.provideLoggerProvider =
        DoubleCheck.provider(ApplicationModule_ProvideLoggerFactory.create());

    this.provideDebugUtilsProvider =
        DoubleCheck.provider(ApplicationModule_ProvideDebugUtilsFactory.create());

    this.provideGsonProvider = DoubleCheck.provider(NetworkModule_ProvideGsonFactory.create());

    // The Host is the only binding here that reads the NetworkModule instance; the other network
    // factories are created without a module.
    this.provideHostProvider =
        DoubleCheck.provider(NetworkModule_ProvideHostFactory.create(builder.networkModule));

    this.provideSchedulerProvider =
        DoubleCheck.provider(ApplicationModule_ProvideSchedulerFactory.create());

    this.provideUserSettingsProvider =
        DoubleCheck.provider(ApplicationModule_ProvideUserSettingsFactory.create(builder.applicationModule));

    // Analytics reads eight provider fields. A field not yet assigned would hand the factory null,
    // so this call must stay after all eight assignments.
    this.provideAnalyticsProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideAnalyticsFactory.create(
                provideApplicationProvider,
                provideLoggerProvider,
                provideDebugUtilsProvider,
                provideGsonProvider,
                provideHostProvider,
                provideSchedulerProvider,
                provideAccessTokenInterceptorProvider,
                provideUserSettingsProvider));

    this.provideSessionExpiredInterceptorProvider =
        DoubleCheck.provider(NetworkModule_ProvideSessionExpiredInterceptorFactory.create(provideSchedulerProvider));

    this.provideCacheProvider =
        DoubleCheck.provider(NetworkModule_ProvideCacheFactory.create(provideApplicationProvider, provideGsonProvider));

    this.provideBitmapCacheProvider =
        DoubleCheck.provider(ApplicationModule_ProvideBitmapCacheFactory.create(provideLoggerProvider));

    // The members injector is not wrapped in DoubleCheck; it holds the five providers and reads
    // from them only when inject runs.
    this.yublAndroidAppMembersInjector =
        YublAndroidApp_MembersInjector.create(
            provideAccessTokenInterceptorProvider,
            provideAnalyticsProvider,
            provideSessionExpiredInterceptorProvider,
            provideCacheProvider,
            provideBitmapCacheProvider);

    // Through the shared DoubleCheck providers, the OkHttp client receives the same interceptor
    // and Analytics instances that the app members injector gets.
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideOkHttpClientFactory.create(
                provideAccessTokenInterceptorProvider,
                provideSessionExpiredInterceptorProvider,
                provideAnalyticsProvider,
                provideLoggerProvider));

    // The only provider here without DoubleCheck, so the factory runs on every request and each
    // caller gets a separately produced Retrofit.Builder.
    this.provideRetrofitBuilderProvider =
        NetworkModule_ProvideRetrofitBuilderFactory.create(
            provideApplicationProvider, provideOkHttpClientProvider);

    this.providePhoneNumberUtilProvider =
        DoubleCheck.provider(ApplicationModule_ProvidePhoneNumberUtilFactory.create());

    // The web socket and the OkHttp client get one and the same AccessTokenInterceptor, because
    // both read the memoized provider assigned first in this method.
    this.provideYublWebSocketProvider =
        DoubleCheck.provider(ApplicationModule_ProvideYublWebSocketFactory.create(provideHostProvider, provideAccessTokenInterceptorProvider));

    this.provideConnectivityProvider =
        DoubleCheck.provider(NetworkModule_ProvideConnectivityFactory.create(provideApplicationProvider));

    // The Context is derived from the memoized Application provider, and VideoProvider below
    // depends on it, so this assignment must come first.
    this.provideContextProvider =
        DoubleCheck.provider(ApplicationModule_ProvideContextFactory.create(provideApplicationProvider));

    this.provideVideoProvider =
        DoubleCheck.provider(ApplicationModule_ProvideVideoProviderFactory.create(provideContextProvider, provideLoggerProvider));

    this.provideRecyclePoolProvider =
        DoubleCheck.provider(ApplicationModule_ProvideRecyclePoolFactory.create(provideLoggerProvider));

    // Built on the shared Cache provider; the StateCache and FeedStateCache providers that follow
    // both read this field, so it must be assigned before them.
    this.provideYublStateCacheProvider =
        DoubleCheck.provider(ApplicationModule_ProvideYublStateCacheFactory.create(provideCacheProvider));

    // Because the YublStateCache provider is memoized, StateCache and FeedStateCache are built
    // from the same YublStateCache instance.
    this.provideStateCacheProvider =
        DoubleCheck.provider(ApplicationModule_ProvideStateCacheFactory.create(provideYublStateCacheProvider));

    this.provideFeedStateCacheProvider =
        DoubleCheck.provider(ApplicationModule_ProvideFeedStateCacheFactory.create(provideYublStateCacheProvider));
  }

  @Override
  public void inject(YublAndroidApp yublAndroidApp) {
    // Fills the app's injected members, obtaining each value from its provider at this moment;
    // memoized ones are created now if nothing requested them earlier.
    yublAndroidAppMembersInjector.injectMembers(yublAndroidApp);
  }

  /**
   * Like the getters that follow, except getRetrofitBuilder, this returns from a DoubleCheck
   * provider: the first call creates the object and later calls return the same one.
   */
  @Override
  public Application getApplication() {
    return provideApplicationProvider.get();
  }

  @Override
  public Retrofit.Builder getRetrofitBuilder() {
    // Not memoized, so each call produces a new result from the Retrofit builder factory.
    return provideRetrofitBuilderProvider.get();
  }

  @Override
  public Gson getGson() {
    return provideGsonProvider.get();
  }

  @Override
  public Cache getCache() {
    return provideCacheProvider.get();
  }

  @Override
  public Host getHost() {
    return provideHostProvider.get();
  }

  @Override
  public PhoneNumberUtil getPhoneNumberUtil() {
    return providePhoneNumberUtilProvider.get();
  }

  @Override
  public RxScheduler getRxScheduler() {
    return provideSchedulerProvider.get();
  }

  @Override
  public UserSettings getUserSettings() {
    return provideUserSettingsProvider.get();
  }

  @Override
  public YublWebSocket getYublWebSocket() {
    return provideYublWebSocketProvider.get();
  }

  @Override
  public Connectivity getConnectivity() {
    return provideConnectivityProvider.get();
  }

  @Override
  public Logger getLogger() {
    return provideLoggerProvider.get();
  }

  @Override
  public BitmapCache getBitmapCache() {
    return provideBitmapCacheProvider.get();
  }

  @Override
  public Analytics getAnalytics() {
    return provideAnalyticsProvider.get();
  }

  @Override
  public VideoProvider getVideoProvider() {
    return provideVideoProvider.get();
  }

  @Override
  public RecyclePool getRecyclePool() {
    return provideRecyclePoolProvider.get();
  }

  @Override
  public StateCache stateCache() {
    // Shares its underlying YublStateCache with feedStateCache(), since both providers were built
    // from the same memoized YublStateCache provider.
    return provideStateCacheProvider.get();
  }

  @Override
  public FeedStateCache feedStateCache() {
    return provideFeedStateCacheProvider.get();
  }

  /**
   * Collects the two modules. Both setters reject null at once and build() rejects a module that
   * was never set, so initialize never sees a null module.
   */
  public static final class Builder {
    private NetworkModule networkModule;

    private ApplicationModule applicationModule;

    private Builder() {
    }

    public ApplicationComponent build() {
      // applicationModule is checked first: if both modules are missing, the exception names
      // ApplicationModule; with only networkModule set, it names ApplicationModule as well.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (networkModule == null) {
        throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    /**
     * Calling this twice keeps the later module; it returns this so the calls can be chained
     * before build().
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  }
}

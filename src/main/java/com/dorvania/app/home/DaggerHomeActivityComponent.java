/*
 * Wires the object graph for the home screen with Dagger providers. It turns an
 * ApplicationComponent, an ActivityModule and a HomeModule into injectors for HomeActivity and
 * RecentsView, and into feed components that inject FeedView. Builder collects the three inputs
 * and refuses to build until all are set. The constructor then calls initialize, which creates
 * every provider in dependency order. Values exposed by the application component are fetched
 * afresh on each request, while DoubleCheck-wrapped providers cache one instance for as long as
 * the component holding them lives.
 */
package com.dorvania.app.home;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.google.gson.Gson;
import com.dorvania.app.ActivityModule;
import com.dorvania.app.ActivityModule_ProvideActivityContextFactory;
import com.dorvania.app.ActivityModule_ProvideActivityEventObservableFactory;
import com.dorvania.app.ActivityModule_ProvideActivityFactory;
import com.dorvania.app.ActivityModule_ProvideReactiveLocationProviderFactory;
import com.dorvania.app.ActivityModule_ProvideRxPermissionsFactory;
import com.dorvania.app.ApplicationComponent;
import com.dorvania.app.HomeModule;
import com.dorvania.app.HomeModule_ProvideHomeTabNotifierFactory;
import com.dorvania.app.HomeTabNotifier;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.assetmanager.AssetManager;
import com.dorvania.app.feature.cache.BitmapCache;
import com.dorvania.app.feature.feed.FeedComponent;
import com.dorvania.app.feature.feed.FeedModule;
import com.dorvania.app.feature.feed.FeedModule_ProvideFeedAdapterFactory;
import com.dorvania.app.feature.feed.FeedModule_ProvideFeedApiFactory;
import com.dorvania.app.feature.feed.FeedModule_ProvideFeedNavigatorFactory;
import com.dorvania.app.feature.feed.FeedModule_ProvideFeedPresenterFactory;
import com.dorvania.app.feature.feed.FeedModule_ProvideFeedServiceFactory;
import com.dorvania.app.feature.feed.FeedModule_ProvideUploadServiceFactory;
import com.dorvania.app.feature.feed.FeedStateCache;
import com.dorvania.app.feature.feed.api.FeedApi;
import com.dorvania.app.feature.feed.api.FeedService;
import com.dorvania.app.feature.feed.ui.FeedAdapter;
import com.dorvania.app.feature.feed.ui.FeedNavigator;
import com.dorvania.app.feature.feed.ui.FeedPresenter;
import com.dorvania.app.feature.feed.ui.FeedView;
import com.dorvania.app.feature.feed.ui.FeedView_MembersInjector;
import com.dorvania.app.feature.relations.RelationsModule_ProvideRelationsApiFactory;
import com.dorvania.app.feature.relations.api.RelationsApi;
import com.dorvania.app.feature.sound.SoundPlayer;
import com.dorvania.app.feature.video.VideoProvider;
import com.dorvania.app.feature.yubl.YublModule_ProvideAudioManagerFactory;
import com.dorvania.app.feature.yubl.YublModule_ProvideSoundPlayerFactory;
import com.dorvania.app.feature.yubl.YublModule_ProvideSoundPoolFactory;
import com.dorvania.app.feature.yubl.YublModule_ProvideYublApiFactory;
import com.dorvania.app.feature.yubl.YublModule_ProvideYublAssetManagerFactory;
import com.dorvania.app.feature.yubl.YublModule_ProvideYublElementApiFactory;
import com.dorvania.app.feature.yubl.YublModule_ProvideYublElementFactoryFactory;
import com.dorvania.app.feature.yubl.YublModule_ProvideYublViewNavigationFactory;
import com.dorvania.app.feature.yubl.api.YublApi;
import com.dorvania.app.feature.yubl.api.YublElementApi;
import com.dorvania.app.feature.yubl.api.websocket.YublWebSocket;
import com.dorvania.app.feature.yubl.ui.StateCache;
import com.dorvania.app.feature.yubl.ui.YublPresenter;
import com.dorvania.app.feature.yubl.ui.YublPresenter_Factory;
import com.dorvania.app.feature.yubl.ui.YublViewNavigation;
import com.dorvania.app.home.recents.RecentsView;
import com.dorvania.app.home.recents.RecentsView_MembersInjector;
import com.dorvania.app.network.Cache;
import com.dorvania.app.network.Connectivity;
import com.dorvania.app.network.Host;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.rx.RxActivityPermissions;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.toolbox.UploadService;
import com.dorvania.app.user.UserSettings;
import com.dorvania.app.utils.Logger;
import com.dorvania.app.views.recycler.RecyclePool;
import com.dorvania.app.views.yubl.YublElementFactory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * Holds one set of providers per built instance. DoubleCheck-cached values created here, such as
 * the home tab notifier, are shared by everything this instance injects, including every feed
 * component it creates, but never across instances.
 */
public final class DaggerHomeActivityComponent implements HomeActivityComponent {
  private MembersInjector<HomeActivity> homeActivityMembersInjector;

  /**
   * Like the other get* and *Cache provider fields, this is an unscoped Factory that asks the
   * application component again on every get(), so any caching is left to the application
   * component.
   */
  private Provider<Analytics> getAnalyticsProvider;

  private MembersInjector<RecentsView> recentsViewMembersInjector;

  private Provider<YublWebSocket> getYublWebSocketProvider;

  /**
   * Cached observable used only for RecentsView injection. FeedComponentImpl wraps the same module
   * factory in its own DoubleCheck, so feeds and RecentsView may receive different observable
   * instances.
   */
  private Provider<Observable<ActivityLifecycleEvent>> provideActivityEventObservableProvider;

  private Provider<Logger> getLoggerProvider;

  private Provider<RxScheduler> getRxSchedulerProvider;

  private Provider<Gson> getGsonProvider;

  private Provider<Retrofit.Builder> getRetrofitBuilderProvider;

  private Provider<Host> getHostProvider;

  private Provider<Cache> getCacheProvider;

  /**
   * Cached once for this component and passed into every feed presenter and FeedView injector, so
   * all feed components created from one home activity component share one HomeTabNotifier.
   */
  private Provider<HomeTabNotifier> provideHomeTabNotifierProvider;

  private Provider<UserSettings> getUserSettingsProvider;

  private Provider<FeedStateCache> feedStateCacheProvider;

  private Provider<Connectivity> getConnectivityProvider;

  private Provider<VideoProvider> getVideoProvider;

  private Provider<RecyclePool> getRecyclePoolProvider;

  private Provider<BitmapCache> getBitmapCacheProvider;

  private Provider<StateCache> stateCacheProvider;

  /**
   * FeedComponentImpl reads this after construction to build its activity, context, permission and
   * event providers. It is assigned only after initialize returns, which is why initialize reads
   * builder.activityModule instead of this field.
   */
  private final ActivityModule activityModule;

  private DaggerHomeActivityComponent(Builder builder) {
    // This is checked only when assertions are enabled; build() is the sole caller and always
    // passes itself.
    assert builder != null;
    initialize(builder);
    this.activityModule = builder.activityModule;
  }

  /**
   * Entry point for callers; all three setters must be called before build() succeeds.
   */
  public static Builder builder() {

    return new Builder();
  }

  /**
   * Each provider field must be assigned before any later factory that receives it, because a
   * factory captures the field's value at create time. Moving recentsViewMembersInjector above the
   * logger or scheduler providers, for example, would hand it null.
   */
  private void initialize(final Builder builder) {

    this.getAnalyticsProvider =
        new Factory<Analytics>() {
          // The application component is copied from the builder when the anonymous factory is
          // created, so the factory keeps working after the builder is discarded.
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Analytics get() {
            Analytics provided = applicationComponent.getAnalytics();
            // A null from the application component fails fast with NullPointerException at the
            // moment of the request instead of injecting null. The same check repeats in every
            // application-backed factory below.
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // HomeActivity receives only the analytics provider, so injecting it never touches the
    // activity or home modules.
    this.homeActivityMembersInjector =
        HomeActivity_MembersInjector.create(getAnalyticsProvider);

    this.getYublWebSocketProvider =
        new Factory<YublWebSocket>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public YublWebSocket get() {
            YublWebSocket provided = applicationComponent.getYublWebSocket();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // DoubleCheck.provider makes the first get() call the module factory, and every later get()
    // returns that same instance for this component's lifetime.
    this.provideActivityEventObservableProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideActivityEventObservableFactory.create(
                builder.activityModule));

    this.getLoggerProvider =
        new Factory<Logger>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Logger get() {
            Logger provided = applicationComponent.getLogger();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.getRxSchedulerProvider =
        new Factory<RxScheduler>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public RxScheduler get() {
            RxScheduler provided = applicationComponent.getRxScheduler();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // Mixes one cached provider, the event observable, with three that consult the application
    // component on every request.
    this.recentsViewMembersInjector =
        RecentsView_MembersInjector.create(
            getYublWebSocketProvider,
            provideActivityEventObservableProvider,
            getLoggerProvider,
            getRxSchedulerProvider);

    this.getGsonProvider =
        new Factory<Gson>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Gson get() {
            Gson provided = applicationComponent.getGson();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.getRetrofitBuilderProvider =
        new Factory<Retrofit.Builder>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Retrofit.Builder get() {
            Retrofit.Builder provided = applicationComponent.getRetrofitBuilder();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.getHostProvider =
        new Factory<Host>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Host get() {
            Host provided = applicationComponent.getHost();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.getCacheProvider =
        new Factory<Cache>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Cache get() {
            Cache provided = applicationComponent.getCache();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // Built from builder.homeModule, which build() guarantees is non-null. This is the only place
    // the home module is used.
    this.provideHomeTabNotifierProvider =
        DoubleCheck.provider(HomeModule_ProvideHomeTabNotifierFactory.create(builder.homeModule));

    this.getUserSettingsProvider =
        new Factory<UserSettings>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public UserSettings get() {
            UserSettings provided = applicationComponent.getUserSettings();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.feedStateCacheProvider =
        new Factory<FeedStateCache>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public FeedStateCache get() {
            FeedStateCache provided = applicationComponent.feedStateCache();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.getConnectivityProvider =
        new Factory<Connectivity>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Connectivity get() {
            Connectivity provided = applicationComponent.getConnectivity();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.getVideoProvider =
        new Factory<VideoProvider>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public VideoProvider get() {
            VideoProvider provided = applicationComponent.getVideoProvider();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.getRecyclePoolProvider =
        new Factory<RecyclePool>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public RecyclePool get() {
            RecyclePool provided = applicationComponent.getRecyclePool();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.getBitmapCacheProvider =
        new Factory<BitmapCache>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public BitmapCache get() {
            BitmapCache provided = applicationComponent.getBitmapCache();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.stateCacheProvider =
        new Factory<StateCache>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public StateCache get() {
            StateCache provided = applicationComponent.stateCache();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };
  }

  /**
   * Uses the injector created in initialize; the constructor always runs initialize, so the
   * injector is never null here.
   */
  @Override
  public void inject(HomeActivity home) {
    homeActivityMembersInjector.injectMembers(home);
  }

  @Override
  public void inject(RecentsView recentsView) {
    recentsViewMembersInjector.injectMembers(recentsView);
  }

  /**
   * Creates a fresh FeedComponentImpl on every call. Two feed views therefore each get their own
   * cached FeedApi, FeedService, presenter, adapter and Yubl providers, while sharing this
   * component's application-backed providers and home tab notifier.
   */
  @Override
  public FeedComponent newPublicFeedComponent(FeedModule feedModule) {
    return new FeedComponentImpl(feedModule);
  }

  /**
   * An inner class, so it can read the outer component's provider fields and activityModule
   * directly. Its providers are set up once in initialize and reused by every inject call on this
   * instance.
   */
  private final class FeedComponentImpl implements FeedComponent {
    private final FeedModule feedModule;

    private Provider<FeedApi> provideFeedApiProvider;

    private Provider<YublApi> provideYublApiProvider;

    private Provider<RelationsApi> provideRelationsApiProvider;

    private Provider<FeedService> provideFeedServiceProvider;

    private Provider<Activity> provideActivityProvider;

    private Provider<Context> provideActivityContextProvider;

    private Provider<FeedNavigator> provideFeedNavigatorProvider;

    private Provider<Observable<ActivityLifecycleEvent>> provideActivityEventObservableProvider;

    private Provider<FeedPresenter> provideFeedPresenterProvider;

    private Provider<YublElementApi> provideYublElementApiProvider;

    private Provider<YublElementFactory> provideYublElementFactoryProvider;

    private Provider<YublViewNavigation> provideYublViewNavigationProvider;

    private Provider<RxActivityPermissions> provideRxPermissionsProvider;

    private Provider<ReactiveLocationProvider> provideReactiveLocationProvider;

    private Provider<AssetManager> provideYublAssetManagerProvider;

    private Provider<AudioManager> provideAudioManagerProvider;

    private Provider<SoundPool> provideSoundPoolProvider;

    private Provider<SoundPlayer> provideSoundPlayerProvider;

    private Provider<YublPresenter> yublPresenterProvider;

    private Provider<FeedAdapter> provideFeedAdapterProvider;

    private Provider<UploadService> provideUploadServiceProvider;

    private MembersInjector<FeedView> feedViewMembersInjector;

    private FeedComponentImpl(FeedModule feedModule) {
      // A null module throws NullPointerException here, before any provider is built.
      this.feedModule = Preconditions.checkNotNull(feedModule);
      initialize();
    }

    /**
     * Providers are built bottom-up: APIs first, then the service that combines them, then
     * activity-derived context and navigation, then the presenters and adapter. The FeedView
     * injector that consumes many of them comes last.
     */
    private void initialize() {

      // The feed API depends on feedModule as well as on Gson, the Retrofit builder and the host,
      // so each feed component builds and caches its own FeedApi.
      this.provideFeedApiProvider =
          DoubleCheck.provider(
              FeedModule_ProvideFeedApiFactory.create(
                  feedModule, getGsonProvider, getRetrofitBuilderProvider, getHostProvider));

      // The Yubl and relations APIs are also cached per feed component rather than in the outer
      // component, so each feed component builds its own instances.
      this.provideYublApiProvider =
          DoubleCheck.provider(
              YublModule_ProvideYublApiFactory.create(
                  getHostProvider, getGsonProvider, getRetrofitBuilderProvider));

      this.provideRelationsApiProvider =
          DoubleCheck.provider(
              RelationsModule_ProvideRelationsApiFactory.create(
                  getHostProvider, getGsonProvider, getRetrofitBuilderProvider));

      // The service combines the three cached APIs with host, cache and scheduler. Because the
      // APIs are cached, the service sees the same API instances throughout one feed component.
      this.provideFeedServiceProvider =
          DoubleCheck.provider(
              FeedModule_ProvideFeedServiceFactory.create(
                  feedModule,
                  provideFeedApiProvider,
                  provideYublApiProvider,
                  provideRelationsApiProvider,
                  getHostProvider,
                  getCacheProvider,
                  getRxSchedulerProvider));

      // The activity is cached here per feed component, through the outer activityModule field.
      // The constructor has set that field before any feed component can exist.
      this.provideActivityProvider =
          DoubleCheck.provider(
              ActivityModule_ProvideActivityFactory.create(DaggerHomeActivityComponent.this.activityModule));

      // Depends on provideActivityProvider, so it must stay below that assignment.
      this.provideActivityContextProvider =
          DoubleCheck.provider(
              ActivityModule_ProvideActivityContextFactory.create(
                  DaggerHomeActivityComponent.this.activityModule, provideActivityProvider));

      this.provideFeedNavigatorProvider =
          DoubleCheck.provider(
              FeedModule_ProvideFeedNavigatorFactory.create(provideActivityContextProvider));

      // Shadows the outer field of the same name. This copy is what the feed presenter, adapter
      // and FeedView receive, and it caches its own module call separately from the one used for
      // RecentsView.
      this.provideActivityEventObservableProvider =
          DoubleCheck.provider(
              ActivityModule_ProvideActivityEventObservableFactory.create(
                  DaggerHomeActivityComponent.this.activityModule));

      // Cached, so every get() within this feed component returns the same FeedPresenter.
      this.provideFeedPresenterProvider =
          DoubleCheck.provider(
              FeedModule_ProvideFeedPresenterFactory.create(
                  feedModule,
                  provideFeedServiceProvider,
                  provideFeedNavigatorProvider,
                  provideHomeTabNotifierProvider,
                  getUserSettingsProvider,
                  provideActivityEventObservableProvider,
                  feedStateCacheProvider,
                  getRxSchedulerProvider,
                  getConnectivityProvider,
                  getAnalyticsProvider));

      this.provideYublElementApiProvider =
          DoubleCheck.provider(
              YublModule_ProvideYublElementApiFactory.create(
                  getHostProvider, getGsonProvider, getRetrofitBuilderProvider));

      this.provideYublElementFactoryProvider =
          DoubleCheck.provider(
              YublModule_ProvideYublElementFactoryFactory.create(
                  getVideoProvider, getLoggerProvider, getRecyclePoolProvider));

      this.provideYublViewNavigationProvider =
          DoubleCheck.provider(YublModule_ProvideYublViewNavigationFactory.create(provideActivityProvider));

      this.provideRxPermissionsProvider =
          DoubleCheck.provider(
              ActivityModule_ProvideRxPermissionsFactory.create(
                  DaggerHomeActivityComponent.this.activityModule));

      this.provideReactiveLocationProvider =
          DoubleCheck.provider(
              ActivityModule_ProvideReactiveLocationProviderFactory.create(
                  provideActivityContextProvider));

      this.provideYublAssetManagerProvider =
          DoubleCheck.provider(
              YublModule_ProvideYublAssetManagerFactory.create(
                  provideActivityContextProvider,
                  getBitmapCacheProvider,
                  getLoggerProvider,
                  getRxSchedulerProvider));

      this.provideAudioManagerProvider =
          DoubleCheck.provider(YublModule_ProvideAudioManagerFactory.create(provideActivityContextProvider));

      // Takes no inputs; DoubleCheck still limits it to one SoundPool per feed component.
      this.provideSoundPoolProvider =
          DoubleCheck.provider(YublModule_ProvideSoundPoolFactory.create());

      this.provideSoundPlayerProvider =
          DoubleCheck.provider(
              YublModule_ProvideSoundPlayerFactory.create(
                  provideAudioManagerProvider, provideSoundPoolProvider, getLoggerProvider));

      // Not wrapped in DoubleCheck, so each get() constructs a new YublPresenter, and
      // MembersInjectors.noOp leaves its fields untouched after the constructor. The adapter and
      // FeedView receive this provider rather than an instance, so they can create several
      // presenters.
      this.yublPresenterProvider =
          YublPresenter_Factory.create(
              MembersInjectors.<YublPresenter>noOp(),
              provideYublElementApiProvider,
              provideActivityContextProvider,
              getYublWebSocketProvider,
              provideYublViewNavigationProvider,
              provideYublElementFactoryProvider,
              provideRxPermissionsProvider,
              provideReactiveLocationProvider,
              provideYublAssetManagerProvider,
              provideSoundPlayerProvider,
              stateCacheProvider,
              getLoggerProvider,
              getRxSchedulerProvider,
              getAnalyticsProvider);

      // Built from the activity, the presenter provider, user settings, the event observable and
      // the recycle pool. Being cached, every get() in this feed component returns the same
      // adapter.
      this.provideFeedAdapterProvider =
          DoubleCheck.provider(
              FeedModule_ProvideFeedAdapterFactory.create(
                  feedModule,
                  provideActivityProvider,
                  yublPresenterProvider,
                  getUserSettingsProvider,
                  provideActivityEventObservableProvider,
                  getRecyclePoolProvider));

      // Its only input is feedModule.
      this.provideUploadServiceProvider =
          DoubleCheck.provider(FeedModule_ProvideUploadServiceFactory.create(feedModule));

      // Created last because it takes seventeen providers from both this feed component and the
      // outer one; any provider not yet assigned would reach the injector as null.
      this.feedViewMembersInjector =
          FeedView_MembersInjector.create(
              provideFeedPresenterProvider,
              getUserSettingsProvider,
              provideYublElementApiProvider,
              getYublWebSocketProvider,
              getLoggerProvider,
              getRxSchedulerProvider,
              provideActivityEventObservableProvider,
              provideYublElementFactoryProvider,
              provideYublViewNavigationProvider,
              provideRxPermissionsProvider,
              provideReactiveLocationProvider,
              yublPresenterProvider,
              provideFeedAdapterProvider,
              feedStateCacheProvider,
              getVideoProvider,
              provideHomeTabNotifierProvider,
              provideUploadServiceProvider);
    }

    /**
     * Can be called for several FeedViews, which then share this feed component's cached
     * presenter, adapter and APIs.
     */
    @Override
    public void inject(FeedView feedView) {
      feedViewMembersInjector.injectMembers(feedView);
    }
  }

  /**
   * Collects the three required inputs. The constructor is private, so instances only come from
   * builder().
   */
  public static final class Builder {
    private ActivityModule activityModule;

    private HomeModule homeModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    /**
     * Checks the inputs in a fixed order and reports only the first one missing. For example, with
     * only applicationComponent set, the message names ActivityModule.
     */
    public HomeActivityComponent build() {
      if (activityModule == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      if (homeModule == null) {
        throw new IllegalStateException(HomeModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerHomeActivityComponent(this);
    }

    /**
     * Each setter rejects null immediately through Preconditions.checkNotNull. A setter can be
     * called again to replace an earlier value, and the last value wins at build().
     */
    public Builder homeModule(HomeModule homeModule) {
      this.homeModule = Preconditions.checkNotNull(homeModule);
      return this;
    }

    public Builder activityModule(ActivityModule activityModule) {
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}

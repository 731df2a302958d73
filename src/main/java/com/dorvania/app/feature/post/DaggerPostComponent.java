/*
 * Builds and holds the dependency graph for the post screen and injects it into a PostView.
 * Callers go through Builder, whose build method requires a PostModule, an ActivityModule and an
 * ApplicationComponent; the constructor then runs initialize, which creates every provider in
 * dependency order. Finally inject hands the providers to PostView's members injector. Providers
 * wrapped in DoubleCheck return one memoized instance per component. The anonymous Factory
 * wrappers ask ApplicationComponent again on every get and reject null. yublPresenterProvider is
 * the one binding passed to PostView that is left unwrapped, so it builds a fresh presenter on
 * each get.
 */
package com.dorvania.app.feature.post;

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
import com.dorvania.app.HomeTabNotifier;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.assetmanager.AssetManager;
import com.dorvania.app.feature.cache.BitmapCache;
import com.dorvania.app.feature.feed.FeedStateCache;
import com.dorvania.app.feature.feed.api.FeedApi;
import com.dorvania.app.feature.feed.api.FeedService;
import com.dorvania.app.feature.feed.ui.FeedNavigator;
import com.dorvania.app.feature.feed.ui.FeedPresenter;
import com.dorvania.app.feature.post.api.PostApi;
import com.dorvania.app.feature.post.ui.PostNavigation;
import com.dorvania.app.feature.post.ui.PostPresenter;
import com.dorvania.app.feature.post.ui.PostView;
import com.dorvania.app.feature.post.ui.PostView_MembersInjector;
import com.dorvania.app.feature.relations.RelationsModule;
import com.dorvania.app.feature.relations.RelationsModule_ProvideRelationsApiFactory;
import com.dorvania.app.feature.relations.api.RelationsApi;
import com.dorvania.app.feature.sound.SoundPlayer;
import com.dorvania.app.feature.video.VideoProvider;
import com.dorvania.app.feature.yubl.YublModule;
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
import com.dorvania.app.network.Connectivity;
import com.dorvania.app.network.Host;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.rx.RxActivityPermissions;
import com.dorvania.app.rx.RxScheduler;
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

public final class DaggerPostComponent implements PostComponent {
  /**
   * Memoized presenter, built from the PostModule instance and the navigation provider below.
   */
  private Provider<PostPresenter> providePostPresenterProvider;

  private Provider<PostNavigation> provideNavigationProvider;

  private Provider<AudioManager> provideAudioManagerProvider;

  private Provider<SoundPool> provideSoundPoolProvider;

  private Provider<SoundPlayer> provideSoundPlayerProvider;

  private Provider<StateCache> stateCacheProvider;

  private Provider<Logger> getLoggerProvider;

  private Provider<Analytics> getAnalyticsProvider;

  private Provider<RxScheduler> getRxSchedulerProvider;

  private Provider<FeedPresenter> provideFeedPresenterProvider;

  /**
   * Memoized String supplied by the PostModule instance and shared by the feed presenter and the
   * PostView injector.
   */
  private Provider<String> provideChannelProvider;

  private Provider<BitmapCache> getBitmapCacheProvider;

  private Provider<Context> provideActivityContextProvider;

  private Provider<AssetManager> provideYublAssetManagerProvider;

  private Provider<Host> getHostProvider;

  private Provider<Gson> getGsonProvider;

  private Provider<Retrofit.Builder> getRetrofitBuilderProvider;

  private Provider<PostApi> providePostApiProvider;

  private Provider<FeedApi> provideFeedApiProvider;

  private Provider<RelationsApi> provideRelationsApiProvider;

  private Provider<FeedService> provideFeedServiceProvider;

  private Provider<Connectivity> getConnectivityProvider;

  private Provider<Activity> provideActivityProvider;

  private Provider<RxActivityPermissions> provideRxPermissionsProvider;

  private Provider<ReactiveLocationProvider> provideReactiveLocationProvider;

  private Provider<VideoProvider> getVideoProvider;

  private Provider<RecyclePool> getRecyclePoolProvider;

  private Provider<YublElementFactory> provideYublElementFactoryProvider;

  private Provider<YublViewNavigation> provideYublViewNavigationProvider;

  /**
   * Unscoped, so each get constructs a new YublPresenter from the thirteen providers passed to it
   * in initialize.
   */
  private Provider<YublPresenter> yublPresenterProvider;

  private Provider<YublWebSocket> getYublWebSocketProvider;

  private Provider<YublApi> provideYublApiProvider;

  private Provider<FeedNavigator> provideFeedNavigatorProvider;

  private Provider<UserSettings> getUserSettingsProvider;

  private Provider<HomeTabNotifier> provideTabNotifierProvider;

  private Provider<FeedStateCache> feedStateCacheProvider;

  private Provider<Observable<ActivityLifecycleEvent>>
      provideActivityEventObservableProvider;

  /**
   * Memoized flag from the PostModule instance; PostActivity builds that module with the
   * starred-by value read from its intent.
   */
  private Provider<Boolean> provideShowStarredByProvider;

  private Provider<YublElementApi> provideYublElementApiProvider;

  /**
   * Combines nine providers into the field injection of PostView; assigned last in initialize
   * because it reads most of the fields above.
   */
  private MembersInjector<PostView> postViewMembersInjector;

  /**
   * Only reachable through Builder.build, which has already checked that all three required
   * dependencies are non-null; the assert adds a check only when assertions are enabled.
   */
  private DaggerPostComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    this.provideNavigationProvider = DoubleCheck.provider(PostModule_ProvideNavigationFactory.create(builder.postModule));
    this.providePostPresenterProvider =
        DoubleCheck.provider(
            PostModule_ProvidePostPresenterFactory.create(
                builder.postModule, provideNavigationProvider));
    // Captures the ApplicationComponent when the factory is built. No caching happens here: each
    // get calls getHost again, and a null result fails with NullPointerException at injection time
    // rather than at build time. The other anonymous Factory wrappers in this method follow the
    // same pattern.
    this.getHostProvider = new Factory<Host>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public Host get() {    
        Host provided = applicationComponent.getHost();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.getGsonProvider = new Factory<Gson>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public Gson get() {    
        Gson provided = applicationComponent.getGson();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.getRetrofitBuilderProvider = new Factory<Retrofit.Builder>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public Retrofit.Builder get() {    
        Retrofit.Builder provided = applicationComponent.getRetrofitBuilder();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Memoized, so the host, Gson and Retrofit builder are each read once through this provider,
    // on its first get.
    this.provideYublElementApiProvider =
        DoubleCheck.provider(
            YublModule_ProvideYublElementApiFactory.create(
                getHostProvider, getGsonProvider, getRetrofitBuilderProvider));
    // The Activity comes from the ActivityModule instance; the context provider below derives from
    // it, so both refer to the same memoized Activity.
    this.provideActivityProvider =
        DoubleCheck.provider(ActivityModule_ProvideActivityFactory.create(builder.activityModule));
    this.provideActivityContextProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideActivityContextFactory.create(
                builder.activityModule, provideActivityProvider));
    this.getYublWebSocketProvider = new Factory<YublWebSocket>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public YublWebSocket get() {    
        YublWebSocket provided = applicationComponent.getYublWebSocket();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Navigation for the yubl view depends only on the memoized Activity.
    this.provideYublViewNavigationProvider =
        DoubleCheck.provider(
            YublModule_ProvideYublViewNavigationFactory.create(provideActivityProvider));
    this.getVideoProvider = new Factory<VideoProvider>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public VideoProvider get() {    
        VideoProvider provided = applicationComponent.getVideoProvider();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.getLoggerProvider = new Factory<Logger>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public Logger get() {    
        Logger provided = applicationComponent.getLogger();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.getRecyclePoolProvider = new Factory<RecyclePool>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public RecyclePool get() {    
        RecyclePool provided = applicationComponent.getRecyclePool();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The element factory combines three application-level objects: video provider, logger and
    // recycle pool.
    this.provideYublElementFactoryProvider =
        DoubleCheck.provider(
            YublModule_ProvideYublElementFactoryFactory.create(
                getVideoProvider, getLoggerProvider, getRecyclePoolProvider));
    this.provideRxPermissionsProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideRxPermissionsFactory.create(builder.activityModule));
    // The location provider is built from the activity context, not the application context.
    this.provideReactiveLocationProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideReactiveLocationProviderFactory.create(
                provideActivityContextProvider));
    this.getBitmapCacheProvider = new Factory<BitmapCache>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public BitmapCache get() {    
        BitmapCache provided = applicationComponent.getBitmapCache();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.getRxSchedulerProvider = new Factory<RxScheduler>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public RxScheduler get() {    
        RxScheduler provided = applicationComponent.getRxScheduler();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The asset manager needs the activity context plus the bitmap cache, logger and scheduler
    // from the application.
    this.provideYublAssetManagerProvider =
        DoubleCheck.provider(
            YublModule_ProvideYublAssetManagerFactory.create(
                provideActivityContextProvider,
                getBitmapCacheProvider,
                getLoggerProvider,
                getRxSchedulerProvider));
    this.provideAudioManagerProvider =
        DoubleCheck.provider(YublModule_ProvideAudioManagerFactory.create(provideActivityContextProvider));
    // The SoundPool factory takes no arguments, yet it is still memoized so the sound player and
    // any later user share one pool per component.
    this.provideSoundPoolProvider = DoubleCheck.provider(YublModule_ProvideSoundPoolFactory.create());
    // The sound player is built from the memoized audio manager and sound pool, so it shares those
    // instances.
    this.provideSoundPlayerProvider =
        DoubleCheck.provider(
            YublModule_ProvideSoundPlayerFactory.create(
                provideAudioManagerProvider, provideSoundPoolProvider, getLoggerProvider));
    this.stateCacheProvider = new Factory<StateCache>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public StateCache get() {    
        StateCache provided = applicationComponent.stateCache();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.getAnalyticsProvider = new Factory<Analytics>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public Analytics get() {    
        Analytics provided = applicationComponent.getAnalytics();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The no-op members injector means nothing is field-injected into the presenter after
    // construction. Because there is no DoubleCheck wrapper, each PostView inject, or any other
    // get, produces a separate presenter with its own state.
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
    // Created from providers alone, without the PostModule instance, unlike the other post
    // bindings.
    this.providePostApiProvider =
        DoubleCheck.provider(
            PostModule_ProvidePostApiFactory.create(
                getGsonProvider, getRetrofitBuilderProvider, getHostProvider));
    // The feed API is derived from the memoized PostApi through the PostModule instance.
    this.provideFeedApiProvider =
        DoubleCheck.provider(PostModule_ProvideFeedApiFactory.create(builder.postModule, providePostApiProvider));
    // This provider and the relations provider below reuse the same three application providers as
    // the element API, but each memoizes its own result.
    this.provideYublApiProvider =
        DoubleCheck.provider(
            YublModule_ProvideYublApiFactory.create(
                getHostProvider, getGsonProvider, getRetrofitBuilderProvider));
    this.provideRelationsApiProvider =
        DoubleCheck.provider(
            RelationsModule_ProvideRelationsApiFactory.create(
                getHostProvider, getGsonProvider, getRetrofitBuilderProvider));
    // The feed service gathers the feed, yubl and relations APIs with the host and scheduler; all
    // of these must already be assigned above.
    this.provideFeedServiceProvider =
        DoubleCheck.provider(
            PostModule_ProvideFeedServiceFactory.create(
                builder.postModule,
                provideFeedApiProvider,
                provideYublApiProvider,
                provideRelationsApiProvider,
                getHostProvider,
                getRxSchedulerProvider));
    // The feed navigator depends only on the activity context.
    this.provideFeedNavigatorProvider =
        DoubleCheck.provider(
            PostModule_ProvideFeedNavigatorFactory.create(provideActivityContextProvider));
    this.getUserSettingsProvider = new Factory<UserSettings>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public UserSettings get() {    
        UserSettings provided = applicationComponent.getUserSettings();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Takes no module or inputs, and is memoized so the feed presenter sees one notifier per
    // component.
    this.provideTabNotifierProvider = DoubleCheck.provider(PostModule_ProvideTabNotifierFactory.create());
    this.feedStateCacheProvider = new Factory<FeedStateCache>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public FeedStateCache get() {    
        FeedStateCache provided = applicationComponent.feedStateCache();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The lifecycle event stream comes from the ActivityModule instance and is memoized, so the
    // feed presenter and PostView receive the same Observable.
    this.provideActivityEventObservableProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideActivityEventObservableFactory.create(builder.activityModule));
    this.provideChannelProvider = DoubleCheck.provider(PostModule_ProvideChannelFactory.create(builder.postModule));
    this.getConnectivityProvider = new Factory<Connectivity>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public Connectivity get() {    
        Connectivity provided = applicationComponent.getConnectivity();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The last large binding: eleven inputs, several of them application-level. It must follow
    // every provider it names, including channel and connectivity, which are set just above.
    this.provideFeedPresenterProvider =
        DoubleCheck.provider(
            PostModule_ProvideFeedPresenterFactory.create(
                builder.postModule,
                provideFeedServiceProvider,
                provideFeedNavigatorProvider,
                getUserSettingsProvider,
                provideTabNotifierProvider,
                feedStateCacheProvider,
                provideActivityEventObservableProvider,
                provideChannelProvider,
                getRxSchedulerProvider,
                getConnectivityProvider,
                getAnalyticsProvider));
    this.provideShowStarredByProvider =
        DoubleCheck.provider(PostModule_ProvideShowStarredByFactory.create(builder.postModule));
    // Every memoized provider passed here yields the same object to PostView on each get, while
    // yublPresenterProvider yields a new one.
    this.postViewMembersInjector =
        PostView_MembersInjector.create(
            providePostPresenterProvider,
            yublPresenterProvider,
            provideFeedPresenterProvider,
            getUserSettingsProvider,
            feedStateCacheProvider,
            provideActivityEventObservableProvider,
            provideShowStarredByProvider,
            provideChannelProvider,
            getLoggerProvider);
  }

  /**
   * Can be called more than once; memoized bindings repeat their instances across calls, while the
   * yubl presenter is rebuilt.
   */
  @Override
  public void inject(PostView postView) {  
    postViewMembersInjector.injectMembers(postView);
  }

  /**
   * Collects the component's inputs. Only the module and component setters that store a value are
   * required by build.
   */
  public static final class Builder {
    private PostModule postModule;

    private ActivityModule activityModule;

    private ApplicationComponent applicationComponent;

    private Builder() {  
    }

    /**
     * Fails fast when a required input is missing, naming the class by its canonical name. A
     * missing PostModule, for example, gives "com.dorvania.app.feature.post.PostModule must be
     * set". The YublModule and RelationsModule setters are not checked.
     */
    public PostComponent build() {  
      if (postModule == null) {
        throw new IllegalStateException(PostModule.class.getCanonicalName() + " must be set");
      }
      if (activityModule == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerPostComponent(this);
    }

    /**
     * Rejects null immediately through Preconditions.checkNotNull; calling it again replaces the
     * earlier module.
     */
    public Builder activityModule(ActivityModule activityModule) {  
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder postModule(PostModule postModule) {  
      this.postModule = Preconditions.checkNotNull(postModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder yublModule(YublModule yublModule) {  
      // Null is still rejected even though the value is discarded.
      Preconditions.checkNotNull(yublModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder relationsModule(RelationsModule relationsModule) {  
      Preconditions.checkNotNull(relationsModule);
      return this;
    }

    /**
     * Supplies every application-level object that the anonymous Factory wrappers in initialize
     * read on demand.
     */
    public Builder applicationComponent(ApplicationComponent applicationComponent) {  
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}

/*
 * Builds the object graph for the shares screen and injects SharesView and RelationsView. The
 * Builder must be given a SharesModule, an ActivityModule and an ApplicationComponent; build hands
 * it to initialize, which wires every provider once, in dependency order. Objects owned by the
 * application (host, Gson, Retrofit builder, user settings, scheduler, analytics) are requested
 * from ApplicationComponent on every get. The APIs, adapters, navigation, relations service and
 * lifecycle observable are wrapped in DoubleCheck, so each is made once per component. The
 * relations side is built on the shares adapter and the shares navigation, so RelationsView shows
 * shares data.
 */
package com.dorvania.app.feature.shares;

import com.google.gson.Gson;
import com.dorvania.app.ActivityModule;
import com.dorvania.app.ActivityModule_ProvideActivityEventObservableFactory;
import com.dorvania.app.ApplicationComponent;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.relations.RelationsModule;
import com.dorvania.app.feature.relations.RelationsModule_ProvideRelationsApiFactory;
import com.dorvania.app.feature.relations.RelationsModule_ProvideRelationsServiceAdapterFactory;
import com.dorvania.app.feature.relations.api.RelationsApi;
import com.dorvania.app.feature.relations.api.RelationsService;
import com.dorvania.app.feature.relations.api.RelationsServiceAdapter;
import com.dorvania.app.feature.relations.ui.RelationsNavigation;
import com.dorvania.app.feature.relations.ui.RelationsPresenter;
import com.dorvania.app.feature.relations.ui.RelationsPresenter_Factory;
import com.dorvania.app.feature.relations.ui.RelationsView;
import com.dorvania.app.feature.relations.ui.RelationsView_MembersInjector;
import com.dorvania.app.feature.shares.api.SharesApi;
import com.dorvania.app.feature.shares.api.SharesRelationsAdapter;
import com.dorvania.app.feature.shares.ui.SharesNavigation;
import com.dorvania.app.feature.shares.ui.SharesPresenter;
import com.dorvania.app.feature.shares.ui.SharesPresenter_Factory;
import com.dorvania.app.feature.shares.ui.SharesView;
import com.dorvania.app.feature.shares.ui.SharesView_MembersInjector;
import com.dorvania.app.network.Host;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.user.UserSettings;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import rx.Observable;

public final class DaggerSharesComponent implements SharesComponent {
  private Provider<Gson> getGsonProvider;

  private Provider<Retrofit.Builder> getRetrofitBuilderProvider;

  private Provider<Host> getHostProvider;

  private Provider<SharesApi> provideSharesApiProvider;

  private Provider<SharesRelationsAdapter> provideSharesRelationsAdapterProvider;

  private Provider<SharesNavigation> provideNavigationProvider;

  private Provider<RelationsNavigation> provideRelationsNavigationProvider;

  private Provider<RelationsServiceAdapter> provideRelationsServiceAdapterProvider;

  private Provider<RelationsApi> provideRelationsApiProvider;

  private Provider<UserSettings> getUserSettingsProvider;

  private Provider<RxScheduler> getRxSchedulerProvider;

  private Provider<RelationsService> relationsServiceProvider;

  private Provider<Analytics> getAnalyticsProvider;

  private Provider<Observable<ActivityLifecycleEvent>> provideActivityEventObservableProvider;

  private Provider<RelationsPresenter> relationsPresenterProvider;

  private MembersInjector<RelationsView> relationsViewMembersInjector;

  private Provider<SharesPresenter> sharesPresenterProvider;

  private MembersInjector<SharesView> sharesViewMembersInjector;

  private DaggerSharesComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Each of these anonymous factories captures the application component when initialize runs
    // and calls it on every get; a null return becomes a NullPointerException with the given
    // message.
    this.getHostProvider = new Factory<Host>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public Host get() {
        return Preconditions.checkNotNull(
            applicationComponent.getHost(), "Cannot return null from a non-@Nullable component method");
      }
    };
    this.getGsonProvider = new Factory<Gson>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public Gson get() {
        return Preconditions.checkNotNull(
            applicationComponent.getGson(), "Cannot return null from a non-@Nullable component method");
      }
    };
    this.getRetrofitBuilderProvider = new Factory<Retrofit.Builder>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public Retrofit.Builder get() {
        return Preconditions.checkNotNull(
            applicationComponent.getRetrofitBuilder(), "Cannot return null from a non-@Nullable component method");
      }
    };
    // One SharesApi per component; SharesModule.provideSharesApi adds the Gson converter and the
    // host's base URL to the supplied Retrofit builder.
    this.provideSharesApiProvider = DoubleCheck.provider(SharesModule_ProvideSharesApiFactory.create(getHostProvider, getGsonProvider, getRetrofitBuilderProvider));
    // This line must follow the shares API provider, because it reads that field; a field read
    // before its assignment would still be null and fail the factory's non-null assert.
    this.provideSharesRelationsAdapterProvider = DoubleCheck.provider(SharesModule_ProvideSharesRelationsAdapterFactory.create(builder.sharesModule, provideSharesApiProvider));
    this.provideNavigationProvider = DoubleCheck.provider(SharesModule_ProvideNavigationFactory.create(builder.sharesModule));
    // Not cached, so every get goes through the presenter factory; the no-op members injector
    // means the presenter receives no field injection after construction.
    this.sharesPresenterProvider = SharesPresenter_Factory.create(MembersInjectors.<SharesPresenter>noOp(), provideSharesRelationsAdapterProvider, provideNavigationProvider);
    this.sharesViewMembersInjector = SharesView_MembersInjector.create(sharesPresenterProvider);
    // Resolves to the same SharesNavigation object, so navigation from the relations presenter
    // reaches the activity's callbacks.
    this.provideRelationsNavigationProvider = DoubleCheck.provider(SharesModule_ProvideRelationsNavigationFactory.create(provideNavigationProvider));
    // The relations service adapter is the cached SharesRelationsAdapter itself, which makes the
    // relations list read from the shares API.
    this.provideRelationsServiceAdapterProvider = DoubleCheck.provider(SharesModule_ProvideRelationsServiceAdapterFactory.create(provideSharesRelationsAdapterProvider));
    // A separate relations API, built from the same host, Gson and Retrofit builder providers as
    // the shares API.
    this.provideRelationsApiProvider = DoubleCheck.provider(RelationsModule_ProvideRelationsApiFactory.create(getHostProvider, getGsonProvider, getRetrofitBuilderProvider));
    this.getUserSettingsProvider = new Factory<UserSettings>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public UserSettings get() {
        return Preconditions.checkNotNull(
            applicationComponent.getUserSettings(), "Cannot return null from a non-@Nullable component method");
      }
    };
    this.getRxSchedulerProvider = new Factory<RxScheduler>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public RxScheduler get() {
        return Preconditions.checkNotNull(
            applicationComponent.getRxScheduler(), "Cannot return null from a non-@Nullable component method");
      }
    };
    // Despite the factory's name, this yields the RelationsService. It combines the shares-backed
    // adapter, the relations API, user settings and the scheduler, and is cached per component.
    this.relationsServiceProvider = DoubleCheck.provider(RelationsModule_ProvideRelationsServiceAdapterFactory.create(provideRelationsServiceAdapterProvider, provideRelationsApiProvider, getUserSettingsProvider, getRxSchedulerProvider));
    this.getAnalyticsProvider = new Factory<Analytics>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public Analytics get() {
        return Preconditions.checkNotNull(
            applicationComponent.getAnalytics(), "Cannot return null from a non-@Nullable component method");
      }
    };
    // Like the shares presenter, the relations presenter is not cached here, so caching is left to
    // RelationsPresenter_Factory.
    this.relationsPresenterProvider = RelationsPresenter_Factory.create(MembersInjectors.<RelationsPresenter>noOp(), provideRelationsNavigationProvider, relationsServiceProvider, getRxSchedulerProvider, getAnalyticsProvider);
    // Cached, so every RelationsView injected by this component receives the same lifecycle stream
    // from ActivityModule.
    this.provideActivityEventObservableProvider = DoubleCheck.provider(ActivityModule_ProvideActivityEventObservableFactory.create(builder.activityModule));
    this.relationsViewMembersInjector = RelationsView_MembersInjector.create(relationsPresenterProvider, provideActivityEventObservableProvider);
  }

  @Override
  public void inject(SharesView sharesView) {
    sharesViewMembersInjector.injectMembers(sharesView);
  }

  @Override
  public void inject(RelationsView relationsView) {
    relationsViewMembersInjector.injectMembers(relationsView);
  }

  public static final class Builder {
    private ActivityModule activityModule;

    private SharesModule sharesModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    /**
     * build fails with IllegalStateException naming the first missing piece, checked in the order
     * shares module, activity module, application component.
     */
    public SharesComponent build() {
      if (sharesModule == null) {
        throw new IllegalStateException(SharesModule.class.getCanonicalName() + " must be set");
      }
      if (activityModule == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSharesComponent(this);
    }

    /**
     * Each setter rejects null immediately through checkNotNull and returns the builder for
     * chaining.
     */
    public Builder activityModule(ActivityModule activityModule) {
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder sharesModule(SharesModule sharesModule) {
      this.sharesModule = Preconditions.checkNotNull(sharesModule);
      return this;
    }

    /**
     * The argument is null-checked but not stored: the RelationsModule factories used in
     * initialize take no module instance.
     */
    @Deprecated
    public Builder relationsModule(RelationsModule relationsModule) {
      Preconditions.checkNotNull(relationsModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}

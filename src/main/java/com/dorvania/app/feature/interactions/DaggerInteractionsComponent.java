/*
 * Builds the object graph for the interactions screen and injects InteractionsView and
 * RelationsView from it. Objects owned by the application (host, Gson, Retrofit builder, user
 * settings, scheduler, analytics) are fetched from ApplicationComponent on every get, and a null
 * result is rejected. Module provisions are wrapped in DoubleCheck, so each is created once per
 * component instance and then shared. The one InteractionsRelationsAdapter instance serves the
 * interactions presenter, getRelationsServiceAdapter and the RelationsService built for the
 * relations presenter, and the module's navigation object serves both navigation types. Presenters
 * are unscoped, so each injection builds a new one.
 */
package com.dorvania.app.feature.interactions;

import com.google.gson.Gson;
import com.dorvania.app.ActivityModule;
import com.dorvania.app.ActivityModule_ProvideActivityEventObservableFactory;
import com.dorvania.app.ApplicationComponent;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.interactions.api.InteractionsApi;
import com.dorvania.app.feature.interactions.api.InteractionsRelationsAdapter;
import com.dorvania.app.feature.interactions.ui.InteractionsNavigation;
import com.dorvania.app.feature.interactions.ui.InteractionsPresenter;
import com.dorvania.app.feature.interactions.ui.InteractionsPresenter_Factory;
import com.dorvania.app.feature.interactions.ui.InteractionsView;
import com.dorvania.app.feature.interactions.ui.InteractionsView_MembersInjector;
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

public final class DaggerInteractionsComponent implements InteractionsComponent {
  private Provider<Host> getHostProvider;

  private Provider<Gson> getGsonProvider;

  private Provider<Retrofit.Builder> getRetrofitBuilderProvider;

  /**
   * Wrapped in DoubleCheck, so the Retrofit service is created on the first get and reused
   * afterwards.
   */
  private Provider<InteractionsApi> provideInteractionsApiProvider;

  private Provider<UserSettings> getUserSettingsProvider;

  private Provider<InteractionsRelationsAdapter> provideInteractionsRelationsAdapterProvider;

  private Provider<InteractionsNavigation> provideNavigationProvider;

  /**
   * Unscoped: every get builds a new presenter from the shared adapter and navigation.
   */
  private Provider<InteractionsPresenter> interactionsPresenterProvider;

  private MembersInjector<InteractionsView> interactionsViewMembersInjector;

  private Provider<RelationsNavigation> provideRelationsNavigationProvider;

  private Provider<RelationsServiceAdapter> provideRelationsServiceAdapterProvider;

  private Provider<RelationsApi> provideRelationsApiProvider;

  private Provider<RxScheduler> getRxSchedulerProvider;

  /**
   * Supplies RelationsService rather than RelationsServiceAdapter, which is the type of the
   * similarly named field above.
   */
  private Provider<RelationsService> provideRelationsServiceAdapterProvider2;

  private Provider<Analytics> getAnalyticsProvider;

  private Provider<RelationsPresenter> relationsPresenterProvider;

  private Provider<Observable<ActivityLifecycleEvent>> provideActivityEventObservableProvider;

  private MembersInjector<RelationsView> relationsViewMembersInjector;

  /**
   * Reached only through Builder.build, which has already rejected any missing dependency. The
   * assert runs only when assertions are enabled.
   */
  private DaggerInteractionsComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider is assigned only after every provider it takes as an argument, because the
   * factories store the provider references they are given at creation. Moving a line earlier
   * would pass a still-null field into a factory.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // The anonymous factory captures the application component once and asks it again on every
    // get, so nothing is cached at this level.
    this.getHostProvider =
        new Factory<Host>() {
          private final ApplicationComponent applicationComponent;

          {
            this.applicationComponent = builder.applicationComponent;
          }

          @Override
          public Host get() {
            return Preconditions.checkNotNull(
                applicationComponent.getHost(), "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getGsonProvider =
        new Factory<Gson>() {
          private final ApplicationComponent applicationComponent;

          {
            this.applicationComponent = builder.applicationComponent;
          }

          @Override
          public Gson get() {
            return Preconditions.checkNotNull(
                applicationComponent.getGson(), "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getRetrofitBuilderProvider =
        new Factory<Retrofit.Builder>() {
          private final ApplicationComponent applicationComponent;

          {
            this.applicationComponent = builder.applicationComponent;
          }

          @Override
          public Retrofit.Builder get() {
            return Preconditions.checkNotNull(
                applicationComponent.getRetrofitBuilder(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // DoubleCheck uses double-checked locking: the first get runs the module's static provision,
    // and later gets return that same instance.
    this.provideInteractionsApiProvider =
        DoubleCheck.provider(
            InteractionsModule_ProvideInteractionsApiFactory.create(
                getHostProvider, getGsonProvider, getRetrofitBuilderProvider));
    this.getUserSettingsProvider =
        new Factory<UserSettings>() {
          private final ApplicationComponent applicationComponent;

          {
            this.applicationComponent = builder.applicationComponent;
          }

          @Override
          public UserSettings get() {
            return Preconditions.checkNotNull(
                applicationComponent.getUserSettings(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // Needs the module instance because the provision reads the group id, option id, text and
    // counts stored in the module.
    this.provideInteractionsRelationsAdapterProvider =
        DoubleCheck.provider(
            InteractionsModule_ProvideInteractionsRelationsAdapterFactory.create(
                builder.interactionsModule, provideInteractionsApiProvider, getUserSettingsProvider));
    // Returns the navigation object the activity passed into InteractionsModule.
    this.provideNavigationProvider =
        DoubleCheck.provider(
            InteractionsModule_ProvideNavigationFactory.create(builder.interactionsModule));
    // The no-op members injector means nothing is injected into the presenter after its
    // constructor runs.
    this.interactionsPresenterProvider =
        InteractionsPresenter_Factory.create(
            MembersInjectors.<InteractionsPresenter>noOp(),
            provideInteractionsRelationsAdapterProvider,
            provideNavigationProvider);
    this.interactionsViewMembersInjector =
        InteractionsView_MembersInjector.create(interactionsPresenterProvider);
    // Gives the same scoped InteractionsNavigation object, typed as RelationsNavigation.
    this.provideRelationsNavigationProvider =
        DoubleCheck.provider(
            InteractionsModule_ProvideRelationsNavigationFactory.create(provideNavigationProvider));
    // Gives the same scoped InteractionsRelationsAdapter object, typed as RelationsServiceAdapter.
    this.provideRelationsServiceAdapterProvider =
        DoubleCheck.provider(
            InteractionsModule_ProvideRelationsServiceAdapterFactory.create(
                provideInteractionsRelationsAdapterProvider));
    // A separate Retrofit service for the relations API, built from the same three application
    // providers as the interactions API.
    this.provideRelationsApiProvider =
        DoubleCheck.provider(
            RelationsModule_ProvideRelationsApiFactory.create(
                getHostProvider, getGsonProvider, getRetrofitBuilderProvider));
    this.getRxSchedulerProvider =
        new Factory<RxScheduler>() {
          private final ApplicationComponent applicationComponent;

          {
            this.applicationComponent = builder.applicationComponent;
          }

          @Override
          public RxScheduler get() {
            return Preconditions.checkNotNull(
                applicationComponent.getRxScheduler(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // Uses the static RelationsModule provision, so no RelationsModule instance is needed. This is
    // why the Builder discards the one it is given.
    this.provideRelationsServiceAdapterProvider2 =
        DoubleCheck.provider(
            RelationsModule_ProvideRelationsServiceAdapterFactory.create(
                provideRelationsServiceAdapterProvider,
                provideRelationsApiProvider,
                getUserSettingsProvider,
                getRxSchedulerProvider));
    this.getAnalyticsProvider =
        new Factory<Analytics>() {
          private final ApplicationComponent applicationComponent;

          {
            this.applicationComponent = builder.applicationComponent;
          }

          @Override
          public Analytics get() {
            return Preconditions.checkNotNull(
                applicationComponent.getAnalytics(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // Unscoped like the interactions presenter. Each RelationsView injection gets a new presenter
    // that shares the scoped navigation and service.
    this.relationsPresenterProvider =
        RelationsPresenter_Factory.create(
            MembersInjectors.<RelationsPresenter>noOp(),
            provideRelationsNavigationProvider,
            provideRelationsServiceAdapterProvider2,
            getRxSchedulerProvider,
            getAnalyticsProvider);
    // Reads builder.activityModule, so build must have confirmed it is set before initialize runs.
    this.provideActivityEventObservableProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideActivityEventObservableFactory.create(builder.activityModule));
    // The RelationsView injector sets both the presenter and the activity lifecycle event stream.
    this.relationsViewMembersInjector =
        RelationsView_MembersInjector.create(
            relationsPresenterProvider, provideActivityEventObservableProvider);
  }

  @Override
  public void inject(InteractionsView interactionsView) {
    // Sets the injectable fields on the given view, using a new presenter each call.
    interactionsViewMembersInjector.injectMembers(interactionsView);
  }

  @Override
  public void inject(RelationsView relationsView) {
    relationsViewMembersInjector.injectMembers(relationsView);
  }

  @Override
  public RelationsServiceAdapter getRelationsServiceAdapter() {
    // Returns the scoped adapter, which is the same instance the interactions presenter uses.
    return provideRelationsServiceAdapterProvider.get();
  }

  @Override
  public RelationsNavigation getRelationsNavigation() {
    return provideRelationsNavigationProvider.get();
  }

  /**
   * Setters reject null at once with NullPointerException. build fails with IllegalStateException
   * if a required piece was never set.
   */
  public static final class Builder {
    private ActivityModule activityModule;

    private InteractionsModule interactionsModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    public InteractionsComponent build() {
      // The checks run in a fixed order, so when several pieces are missing the message names only
      // the interactions module.
      if (interactionsModule == null) {
        throw new IllegalStateException(
            InteractionsModule.class.getCanonicalName() + " must be set");
      }
      if (activityModule == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerInteractionsComponent(this);
    }

    public Builder activityModule(ActivityModule activityModule) {
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder interactionsModule(InteractionsModule interactionsModule) {
      this.interactionsModule = Preconditions.checkNotNull(interactionsModule);
      return this;
    }

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder relationsModule(RelationsModule relationsModule) {
      // The module is checked for null and then dropped, because only its static provisions are
      // used.
      Preconditions.checkNotNull(relationsModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}

/*
 * Dagger factory for RelationsPresenter. Each get() takes the navigation, service, scheduler and
 * analytics from their providers, passes them to the presenter's constructor, and then runs the
 * members injector on the new instance before returning it. So every call yields a new presenter,
 * and member injection always happens after construction. create builds the same factory as the
 * constructor.
 */
package com.dorvania.app.feature.relations.ui;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.relations.api.RelationsService;
import com.dorvania.app.rx.RxScheduler;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class RelationsPresenter_Factory implements Factory<RelationsPresenter> {
  private final MembersInjector<RelationsPresenter> relationsPresenterMembersInjector;

  private final Provider<RelationsNavigation> navigationProvider;

  private final Provider<RelationsService> serviceProvider;

  private final Provider<RxScheduler> schedulerProvider;

  private final Provider<Analytics> analyticsProvider;

  public RelationsPresenter_Factory(
      MembersInjector<RelationsPresenter> relationsPresenterMembersInjector,
      Provider<RelationsNavigation> navigationProvider,
      Provider<RelationsService> serviceProvider,
      Provider<RxScheduler> schedulerProvider,
      Provider<Analytics> analyticsProvider) {
    // Each assert runs only when assertions are enabled; with them off, a null provider fails only
    // when get() calls it.
    assert relationsPresenterMembersInjector != null;
    this.relationsPresenterMembersInjector = relationsPresenterMembersInjector;
    assert navigationProvider != null;
    this.navigationProvider = navigationProvider;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public RelationsPresenter get() {
    // MembersInjectors.injectMembers applies the injector to the new presenter and returns that
    // same instance. The constructor arguments must stay in the order navigation, service,
    // scheduler, analytics to match the RelationsPresenter constructor.
    return MembersInjectors.injectMembers(
        relationsPresenterMembersInjector,
        new RelationsPresenter(
            navigationProvider.get(),
            serviceProvider.get(),
            schedulerProvider.get(),
            analyticsProvider.get()));
  }

  /**
   * Takes the same arguments in the same order as the constructor and only forwards them.
   */
  public static Factory<RelationsPresenter> create(
      MembersInjector<RelationsPresenter> relationsPresenterMembersInjector,
      Provider<RelationsNavigation> navigationProvider,
      Provider<RelationsService> serviceProvider,
      Provider<RxScheduler> schedulerProvider,
      Provider<Analytics> analyticsProvider) {
    return new RelationsPresenter_Factory(
        relationsPresenterMembersInjector,
        navigationProvider,
        serviceProvider,
        schedulerProvider,
        analyticsProvider);
  }
}

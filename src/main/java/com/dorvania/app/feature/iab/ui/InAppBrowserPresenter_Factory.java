/*
 * Builds InAppBrowserPresenter instances for dependency injection. The Connectivity and Analytics
 * providers and a members injector are kept from construction. Each get() asks both providers for
 * a value, passes them to the presenter constructor, and then runs the members injector over the
 * new instance.
 */
package com.dorvania.app.feature.iab.ui;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.network.Connectivity;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class InAppBrowserPresenter_Factory implements Factory<InAppBrowserPresenter> {
  private final MembersInjector<InAppBrowserPresenter> inAppBrowserPresenterMembersInjector;
  private final Provider<Connectivity> connectivityProvider;
  private final Provider<Analytics> analyticsProvider;

  public InAppBrowserPresenter_Factory(
      MembersInjector<InAppBrowserPresenter> inAppBrowserPresenterMembersInjector,
      Provider<Connectivity> connectivityProvider,
      Provider<Analytics> analyticsProvider) {
    // These null checks run only when Java assertions are enabled; otherwise null arguments are
    // stored as given.
    assert inAppBrowserPresenterMembersInjector != null;
    this.inAppBrowserPresenterMembersInjector = inAppBrowserPresenterMembersInjector;
    assert connectivityProvider != null;
    this.connectivityProvider = connectivityProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public InAppBrowserPresenter get() {
    // The providers are asked on every call, so whether presenters share a Connectivity or
    // Analytics instance depends on how those providers are scoped.
    InAppBrowserPresenter instance = new InAppBrowserPresenter(connectivityProvider.get(), analyticsProvider.get());
    // Returns the same instance after its members are injected, so constructor and member
    // injection both happen before the caller sees it.
    return MembersInjectors.injectMembers(inAppBrowserPresenterMembersInjector, instance);
  }

  /**
   * Same as the constructor, but typed as Factory so callers depend only on that interface.
   */
  public static Factory<InAppBrowserPresenter> create(
      MembersInjector<InAppBrowserPresenter> inAppBrowserPresenterMembersInjector,
      Provider<Connectivity> connectivityProvider,
      Provider<Analytics> analyticsProvider) {
    return new InAppBrowserPresenter_Factory(inAppBrowserPresenterMembersInjector, connectivityProvider, analyticsProvider);
  }
}

/*
 * Dagger factory that builds InteractionsPresenter on demand. get() pulls an adapter and a
 * navigation from their providers, calls the injectable constructor, and then passes the new
 * instance through the members injector. The static create method wraps the three inputs in a new
 * factory.
 */
package com.dorvania.app.feature.interactions.ui;

import com.dorvania.app.feature.interactions.api.InteractionsRelationsAdapter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class InteractionsPresenter_Factory implements Factory<InteractionsPresenter> {
  private final MembersInjector<InteractionsPresenter> interactionsPresenterMembersInjector;

  private final Provider<InteractionsRelationsAdapter> interactionsAdapterProvider;

  private final Provider<InteractionsNavigation> navigationProvider;

  public InteractionsPresenter_Factory(
      MembersInjector<InteractionsPresenter> interactionsPresenterMembersInjector,
      Provider<InteractionsRelationsAdapter> interactionsAdapterProvider,
      Provider<InteractionsNavigation> navigationProvider) {
    // These asserts only run when the JVM has assertions enabled. Otherwise null inputs are stored
    // as given and fail later, when get() dereferences them.
    assert interactionsPresenterMembersInjector != null;
    this.interactionsPresenterMembersInjector = interactionsPresenterMembersInjector;
    assert interactionsAdapterProvider != null;
    this.interactionsAdapterProvider = interactionsAdapterProvider;
    assert navigationProvider != null;
    this.navigationProvider = navigationProvider;
  }

  /**
   * Each call constructs a new presenter and reads both providers again, so any sharing of
   * instances comes from the providers, not from this factory.
   */
  @Override
  public InteractionsPresenter get() {
    return MembersInjectors.injectMembers(
        interactionsPresenterMembersInjector,
        new InteractionsPresenter(
            interactionsAdapterProvider.get(), navigationProvider.get()));
  }

  public static Factory<InteractionsPresenter> create(
      MembersInjector<InteractionsPresenter> interactionsPresenterMembersInjector,
      Provider<InteractionsRelationsAdapter> interactionsAdapterProvider,
      Provider<InteractionsNavigation> navigationProvider) {
    return new InteractionsPresenter_Factory(
        interactionsPresenterMembersInjector, interactionsAdapterProvider, navigationProvider);
  }
}

/*
 * Adapts the static provideRelationsNavigation to a Provider, exposing the InteractionsNavigation
 * from the given provider as a RelationsNavigation. No module instance is needed because the
 * provision is static.
 */
package com.dorvania.app.feature.interactions;

import com.dorvania.app.feature.interactions.ui.InteractionsNavigation;
import com.dorvania.app.feature.relations.ui.RelationsNavigation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractionsModule_ProvideRelationsNavigationFactory
    implements Factory<RelationsNavigation> {
  private final Provider<InteractionsNavigation> navigationProvider;

  public InteractionsModule_ProvideRelationsNavigationFactory(
      Provider<InteractionsNavigation> navigationProvider) {
    assert navigationProvider != null;
    this.navigationProvider = navigationProvider;
  }

  @Override
  public RelationsNavigation get() {
    // In the component the navigation provider is DoubleCheck-wrapped, so each call returns the
    // same object, and a null one is rejected here.
    return Preconditions.checkNotNull(
        InteractionsModule.provideRelationsNavigation(navigationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The component wraps this factory in DoubleCheck as well, so the conversion runs once per
   * component.
   */
  public static Factory<RelationsNavigation> create(
      Provider<InteractionsNavigation> navigationProvider) {
    return new InteractionsModule_ProvideRelationsNavigationFactory(navigationProvider);
  }
}

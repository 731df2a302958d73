/*
 * Adapts InteractionsModule.provideNavigation to a Provider, returning the navigation the module
 * was constructed with.
 */
package com.dorvania.app.feature.interactions;

import com.dorvania.app.feature.interactions.ui.InteractionsNavigation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InteractionsModule_ProvideNavigationFactory
    implements Factory<InteractionsNavigation> {
  private final InteractionsModule module;

  public InteractionsModule_ProvideNavigationFactory(InteractionsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public InteractionsNavigation get() {
    // Fails with NullPointerException if the module was built with a null navigation.
    return Preconditions.checkNotNull(
        module.provideNavigation(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InteractionsNavigation> create(InteractionsModule module) {
    return new InteractionsModule_ProvideNavigationFactory(module);
  }
}

/*
 * Supplies the HomeTabNotifier held by a given HomeModule and throws if the module returns null.
 * Each get() asks the module again, and the module returns the one notifier it was constructed
 * with.
 */
package com.dorvania.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HomeModule_ProvideHomeTabNotifierFactory
    implements Factory<HomeTabNotifier> {
  private final HomeModule module;

  public HomeModule_ProvideHomeTabNotifierFactory(HomeModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public HomeTabNotifier get() {
    return Preconditions.checkNotNull(
        module.provideHomeTabNotifier(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HomeTabNotifier> create(HomeModule module) {
    return new HomeModule_ProvideHomeTabNotifierFactory(module);
  }
}

/*
 * Dagger factory that gets the Activity from its provider on every get call and passes it to
 * YublModule.provideYublViewNavigation, which returns a new navigation object each time.
 */
package com.dorvania.app.feature.yubl;

import android.app.Activity;

import com.dorvania.app.feature.yubl.ui.YublViewNavigation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class YublModule_ProvideYublViewNavigationFactory implements Factory<YublViewNavigation> {
  /**
   * Supplies the Activity, despite the field name, that the navigation object starts its screens
   * from.
   */
  private final Provider<Activity> contextProvider;

  public YublModule_ProvideYublViewNavigationFactory(Provider<Activity> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public YublViewNavigation get() {
    return Preconditions.checkNotNull(
        YublModule.provideYublViewNavigation(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<YublViewNavigation> create(Provider<Activity> contextProvider) {
    return new YublModule_ProvideYublViewNavigationFactory(contextProvider);
  }
}

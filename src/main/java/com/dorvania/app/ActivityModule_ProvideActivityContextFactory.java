/*
 * Supplies the activity Context to the Dagger graph. Each get() asks activityProvider for the
 * Activity and passes it to the module's provideActivityContext. A null result is rejected with a
 * NullPointerException. The Activity is fetched again on every call, so any scoping comes from the
 * provider passed in.
 */
package com.dorvania.app;

import android.app.Activity;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityModule_ProvideActivityContextFactory implements Factory<Context> {
  private final ActivityModule module;

  private final Provider<Activity> activityProvider;

  public ActivityModule_ProvideActivityContextFactory(
      ActivityModule module, Provider<Activity> activityProvider) {
    // These asserts only check when assertions are enabled at run time; otherwise a null argument
    // is stored and fails only inside get.
    assert module != null;
    this.module = module;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideActivityContext(activityProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(
      ActivityModule module, Provider<Activity> activityProvider) {
    return new ActivityModule_ProvideActivityContextFactory(module, activityProvider);
  }
}

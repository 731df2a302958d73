/*
 * Supplies UserSettings through an instance method of the ApplicationModule given at construction,
 * and throws if that method returns null.
 */
package com.dorvania.app;

import com.dorvania.app.user.UserSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideUserSettingsFactory implements Factory<UserSettings> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideUserSettingsFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UserSettings get() {
    // Each call runs provideUserSettings again; any caching comes from whatever wraps this
    // factory, such as the component's DoubleCheck.
    return Preconditions.checkNotNull(
        module.provideUserSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserSettings> create(ApplicationModule module) {
    return new ApplicationModule_ProvideUserSettingsFactory(module);
  }
}

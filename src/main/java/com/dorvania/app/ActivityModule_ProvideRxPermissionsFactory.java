/*
 * Serves RxActivityPermissions from ActivityModule. Each get() calls provideRxPermissions afresh,
 * with no caching here, and turns a null result into a NullPointerException carrying the @Provides
 * message. The module is taken once at construction, and create() only wraps the constructor.
 */
package com.dorvania.app;

import com.dorvania.app.rx.RxActivityPermissions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_ProvideRxPermissionsFactory implements Factory<RxActivityPermissions> {
  private final ActivityModule module;

  public ActivityModule_ProvideRxPermissionsFactory(ActivityModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RxActivityPermissions get() {
    return Preconditions.checkNotNull(
        module.provideRxPermissions(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RxActivityPermissions> create(ActivityModule module) {
    return new ActivityModule_ProvideRxPermissionsFactory(module);
  }
}

/*
 * Dagger factory that returns the DebugSettings held by an ApplicationModule instance. It needs
 * the module object because that provider method is not static.
 */
package com.dorvania.app;

import com.dorvania.app.feature.debug.DebugSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideDebugSettingsFactory implements Factory<DebugSettings> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideDebugSettingsFactory(ApplicationModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public DebugSettings get() {  
    // Throws NullPointerException if the module was constructed with a null DebugSettings.
    return Preconditions.checkNotNull(
        module.provideDebugSettings(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DebugSettings> create(ApplicationModule module) {  
    return new ApplicationModule_ProvideDebugSettingsFactory(module);
  }
}

/*
 * Stateless Dagger factory for DebugUtils. The provider method is static with no inputs, so a
 * single enum constant serves as the factory.
 */
package com.dorvania.app;

import com.dorvania.app.debug.DebugUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public enum ApplicationModule_ProvideDebugUtilsFactory implements Factory<DebugUtils> {
  INSTANCE;

  @Override
  public DebugUtils get() {  
    // Yields YublDebugUtils.INSTANCE on every call.
    return Preconditions.checkNotNull(
        ApplicationModule.provideDebugUtils(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DebugUtils> create() {  
    return INSTANCE;
  }
}

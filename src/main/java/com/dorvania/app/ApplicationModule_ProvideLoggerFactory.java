/*
 * Stateless enum Dagger factory for Logger. Each get builds a new YublLogger through the static
 * provider method.
 */
package com.dorvania.app;

import com.dorvania.app.utils.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public enum ApplicationModule_ProvideLoggerFactory implements Factory<Logger> {
  INSTANCE;

  @Override
  public Logger get() {  
    return Preconditions.checkNotNull(
        ApplicationModule.provideLogger(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Logger> create() {  
    return INSTANCE;
  }
}

/*
 * Stateless enum Dagger factory for RxScheduler. Each get returns a new anonymous scheduler set
 * from ApplicationModule.provideScheduler.
 */
package com.dorvania.app;

import com.dorvania.app.rx.RxScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public enum ApplicationModule_ProvideSchedulerFactory implements Factory<RxScheduler> {
  INSTANCE;

  @Override
  public RxScheduler get() {  
    return Preconditions.checkNotNull(
        ApplicationModule.provideScheduler(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RxScheduler> create() {  
    return INSTANCE;
  }
}

/*
 * Dagger factory that reads the lifecycle observable from an ActivityModule instance on each get
 * call. It throws NullPointerException if the module yields null.
 */
package com.dorvania.app;

import com.dorvania.app.rx.ActivityLifecycleEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import rx.Observable;

public final class ActivityModule_ProvideActivityEventObservableFactory implements Factory<Observable<ActivityLifecycleEvent>> {
  private final ActivityModule module;

  public ActivityModule_ProvideActivityEventObservableFactory(ActivityModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Observable<ActivityLifecycleEvent> get() {  
    // Each get calls the module again, which returns its stored field, so repeated calls give the
    // same observable.
    return Preconditions.checkNotNull(
        module.provideActivityEventObservable(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Observable<ActivityLifecycleEvent>> create(ActivityModule module) {  
    return new ActivityModule_ProvideActivityEventObservableFactory(module);
  }
}

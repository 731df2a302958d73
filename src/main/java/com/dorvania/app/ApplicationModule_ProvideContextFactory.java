/*
 * Dagger factory for the Context binding. It resolves the Application from its provider and passes
 * it through provideContext, so the Context handed out is the Application object itself.
 */
package com.dorvania.app;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideContextFactory implements Factory<Context> {
  private final Provider<Application> applicationProvider;

  public ApplicationModule_ProvideContextFactory(Provider<Application> applicationProvider) {  
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {  
    // A null Application passes through provideContext unchanged and then fails this check with
    // NullPointerException.
    return Preconditions.checkNotNull(
        ApplicationModule.provideContext(applicationProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(Provider<Application> applicationProvider) {  
    return new ApplicationModule_ProvideContextFactory(applicationProvider);
  }
}

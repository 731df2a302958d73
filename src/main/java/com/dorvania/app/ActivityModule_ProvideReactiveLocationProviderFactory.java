/*
 * Dagger factory for the location provider. The provider method is static, so this factory holds
 * no module and takes a Provider of Context instead.
 */
package com.dorvania.app;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

public final class ActivityModule_ProvideReactiveLocationProviderFactory implements Factory<ReactiveLocationProvider> {
  private final Provider<Context> contextProvider;

  public ActivityModule_ProvideReactiveLocationProviderFactory(Provider<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ReactiveLocationProvider get() {  
    // Each get resolves the Context and builds a new ReactiveLocationProvider through the static
    // method. A null result is rejected with NullPointerException.
    return Preconditions.checkNotNull(
        ActivityModule.provideReactiveLocationProvider(contextProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReactiveLocationProvider> create(Provider<Context> contextProvider) {  
    return new ActivityModule_ProvideReactiveLocationProviderFactory(contextProvider);
  }
}

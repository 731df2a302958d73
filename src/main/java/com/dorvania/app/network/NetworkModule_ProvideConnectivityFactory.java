/*
 * Dagger factory that builds a Connectivity from the Application provider. The Connectivity
 * constructor registers a broadcast receiver, so each get() call registers one more receiver.
 */
package com.dorvania.app.network;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideConnectivityFactory implements Factory<Connectivity> {
  private final Provider<Application> applicationProvider;

  public NetworkModule_ProvideConnectivityFactory(
      Provider<Application> applicationProvider) {
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Connectivity get() {
    // The Application is fetched from its provider on every call before being handed to the
    // module.
    return Preconditions.checkNotNull(
        NetworkModule.provideConnectivity(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Connectivity> create(
      Provider<Application> applicationProvider) {  
    return new NetworkModule_ProvideConnectivityFactory(applicationProvider);
  }
}

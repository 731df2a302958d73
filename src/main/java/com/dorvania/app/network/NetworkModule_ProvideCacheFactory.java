/*
 * Dagger factory that yields the app Cache by passing the Application and Gson to
 * NetworkModule.provideCache. Each get() resolves both providers and creates a new PreferenceCache
 * under the app cache name, and a null result would make checkNotNull throw.
 */
package com.dorvania.app.network;

import android.app.Application;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideCacheFactory implements Factory<Cache> {
  private final Provider<Application> applicationProvider;
  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvideCacheFactory(
      Provider<Application> applicationProvider, Provider<Gson> gsonProvider) {
    // Checked only when assertions are enabled; a null provider otherwise fails at get().
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Cache get() {
    return Preconditions.checkNotNull(
        NetworkModule.provideCache(applicationProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Cache> create(
      Provider<Application> applicationProvider, Provider<Gson> gsonProvider) {  
    return new NetworkModule_ProvideCacheFactory(applicationProvider, gsonProvider);
  }
}

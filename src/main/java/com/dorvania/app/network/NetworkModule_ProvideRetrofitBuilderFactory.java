/*
 * Dagger factory that returns a Retrofit.Builder preset with the flavour's server address, the
 * RxJava call adapter and the OkHttpClient from its provider. Each get() returns a new builder, so
 * callers can add converters and build without sharing builder state.
 */
package com.dorvania.app.network;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final Provider<Application> applicationProvider;
  private final Provider<OkHttpClient> httpClientProvider;

  public NetworkModule_ProvideRetrofitBuilderFactory(
      Provider<Application> applicationProvider,
      Provider<OkHttpClient> httpClientProvider) {
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // Both providers are read on each call, and the module method then looks up the server address
    // from the application's build flavour.
    return Preconditions.checkNotNull(
        NetworkModule.provideRetrofitBuilder(applicationProvider.get(), httpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit.Builder> create(
      Provider<Application> applicationProvider,
      Provider<OkHttpClient> httpClientProvider) {  
    return new NetworkModule_ProvideRetrofitBuilderFactory(applicationProvider, httpClientProvider);
  }
}

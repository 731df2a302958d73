/*
 * Adapts the static InteractionsModule.provideInteractionsApi to a Provider. Each get fetches the
 * host, Gson and Retrofit builder from their providers, calls the provision, and rejects a null
 * result with NullPointerException. The factory has no scope of its own; the component wraps it in
 * DoubleCheck to build the API only once.
 */
package com.dorvania.app.feature.interactions;

import com.google.gson.Gson;
import com.dorvania.app.feature.interactions.api.InteractionsApi;
import com.dorvania.app.network.Host;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class InteractionsModule_ProvideInteractionsApiFactory implements Factory<InteractionsApi> {
  private final Provider<Host> hostProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Retrofit.Builder> builderProvider;

  public InteractionsModule_ProvideInteractionsApiFactory(
      Provider<Host> hostProvider,
      Provider<Gson> gsonProvider,
      Provider<Retrofit.Builder> builderProvider) {
    // These asserts run only when assertions are enabled, so in normal runs a null provider fails
    // later, inside get.
    assert hostProvider != null;
    this.hostProvider = hostProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
  }

  @Override
  public InteractionsApi get() {
    // Every call builds a new Retrofit instance and service. Reuse comes only from the DoubleCheck
    // wrapper.
    return Preconditions.checkNotNull(
        InteractionsModule.provideInteractionsApi(
            hostProvider.get(), gsonProvider.get(), builderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point the component uses to build this factory.
   */
  public static Factory<InteractionsApi> create(
      Provider<Host> hostProvider,
      Provider<Gson> gsonProvider,
      Provider<Retrofit.Builder> builderProvider) {
    return new InteractionsModule_ProvideInteractionsApiFactory(
        hostProvider, gsonProvider, builderProvider);
  }
}

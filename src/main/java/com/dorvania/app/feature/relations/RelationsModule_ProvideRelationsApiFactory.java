/*
 * Dagger factory for RelationsApi: each get() pulls a Host, Gson and Retrofit.Builder from its
 * providers and passes them to RelationsModule.provideRelationsApi, rejecting a null result.
 */
package com.dorvania.app.feature.relations;

import com.google.gson.Gson;
import com.dorvania.app.feature.relations.api.RelationsApi;
import com.dorvania.app.network.Host;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RelationsModule_ProvideRelationsApiFactory implements Factory<RelationsApi> {
  private final Provider<Host> hostProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Retrofit.Builder> builderProvider;

  public RelationsModule_ProvideRelationsApiFactory(
      Provider<Host> hostProvider,
      Provider<Gson> gsonProvider,
      Provider<Retrofit.Builder> builderProvider) {
    // These null checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails later, inside get().
    assert hostProvider != null;
    this.hostProvider = hostProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
  }

  @Override
  public RelationsApi get() {
    // Nothing is cached here, so every call builds a fresh API from newly fetched dependencies.
    return Preconditions.checkNotNull(
        RelationsModule.provideRelationsApi(hostProvider.get(), gsonProvider.get(), builderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RelationsApi> create(
      Provider<Host> hostProvider,
      Provider<Gson> gsonProvider,
      Provider<Retrofit.Builder> builderProvider) {
    return new RelationsModule_ProvideRelationsApiFactory(hostProvider, gsonProvider, builderProvider);
  }
}

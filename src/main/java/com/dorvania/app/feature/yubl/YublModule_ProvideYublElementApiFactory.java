/*
 * Dagger factory that, on each get, pulls the host, Gson and Retrofit builder from their providers
 * and passes them to YublModule.provideYublElementApi, which builds a new Retrofit and element
 * service.
 */
package com.dorvania.app.feature.yubl;

import com.google.gson.Gson;
import com.dorvania.app.feature.yubl.api.YublElementApi;
import com.dorvania.app.network.Host;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class YublModule_ProvideYublElementApiFactory implements Factory<YublElementApi> {
  private final Provider<Host> hostProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Retrofit.Builder> builderProvider;

  public YublModule_ProvideYublElementApiFactory(
      Provider<Host> hostProvider,
      Provider<Gson> gsonProvider,
      Provider<Retrofit.Builder> builderProvider) {
    // The asserts check for null providers only when assertions are enabled; otherwise a null
    // shows up later in get.
    assert hostProvider != null;
    this.hostProvider = hostProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
  }

  @Override
  public YublElementApi get() {
    // A null service becomes a NullPointerException with this message instead of being returned.
    return Preconditions.checkNotNull(
        YublModule.provideYublElementApi(
            hostProvider.get(), gsonProvider.get(), builderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as calling the constructor directly.
   */
  public static Factory<YublElementApi> create(
      Provider<Host> hostProvider,
      Provider<Gson> gsonProvider,
      Provider<Retrofit.Builder> builderProvider) {
    return new YublModule_ProvideYublElementApiFactory(hostProvider, gsonProvider, builderProvider);
  }
}

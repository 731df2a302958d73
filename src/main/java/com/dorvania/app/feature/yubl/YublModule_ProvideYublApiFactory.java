/*
 * Dagger factory that, on each get, pulls the host, Gson and Retrofit builder from their providers
 * and passes them to YublModule.provideYublApi, which builds a new Retrofit and service.
 */
package com.dorvania.app.feature.yubl;

import com.google.gson.Gson;
import com.dorvania.app.feature.yubl.api.YublApi;
import com.dorvania.app.network.Host;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class YublModule_ProvideYublApiFactory implements Factory<YublApi> {
  private final Provider<Host> hostProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Retrofit.Builder> builderProvider;

  public YublModule_ProvideYublApiFactory(
      Provider<Host> hostProvider,
      Provider<Gson> gsonProvider,
      Provider<Retrofit.Builder> builderProvider) {
    // The asserts guard against null providers only when assertions are enabled; otherwise a null
    // would surface in get.
    assert hostProvider != null;
    this.hostProvider = hostProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
  }

  @Override
  public YublApi get() {
    // A null service is turned into a NullPointerException with this message rather than returned.
    return Preconditions.checkNotNull(
        YublModule.provideYublApi(hostProvider.get(), gsonProvider.get(), builderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to calling the constructor.
   */
  public static Factory<YublApi> create(
      Provider<Host> hostProvider,
      Provider<Gson> gsonProvider,
      Provider<Retrofit.Builder> builderProvider) {
    return new YublModule_ProvideYublApiFactory(hostProvider, gsonProvider, builderProvider);
  }
}

/*
 * Supplies FeedApi through a Dagger Factory. On each get() it asks its three providers for the
 * Gson instance, the Retrofit builder and the host and passes them to the module's provideFeedApi.
 * Nothing is cached, so each call builds a new Retrofit instance and API proxy, and a null return
 * is rejected by checkNotNull.
 */
package com.dorvania.app.feature.feed;

import com.google.gson.Gson;
import com.dorvania.app.feature.feed.api.FeedApi;
import com.dorvania.app.network.Host;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class FeedModule_ProvideFeedApiFactory implements Factory<FeedApi> {
  private final FeedModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<Retrofit.Builder> builderProvider;

  private final Provider<Host> hostProvider;

  public FeedModule_ProvideFeedApiFactory(
      FeedModule module,
      Provider<Gson> gsonProvider,
      Provider<Retrofit.Builder> builderProvider,
      Provider<Host> hostProvider) {
    // These asserts are checked only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
    assert hostProvider != null;
    this.hostProvider = hostProvider;
  }

  @Override
  public FeedApi get() {
    return Preconditions.checkNotNull(
        module.provideFeedApi(gsonProvider.get(), builderProvider.get(), hostProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FeedApi> create(
      FeedModule module,
      Provider<Gson> gsonProvider,
      Provider<Retrofit.Builder> builderProvider,
      Provider<Host> hostProvider) {
    // Static shortcut that only forwards to the constructor and returns the result typed as
    // Factory<FeedApi>.
    return new FeedModule_ProvideFeedApiFactory(module, gsonProvider, builderProvider, hostProvider);
  }
}

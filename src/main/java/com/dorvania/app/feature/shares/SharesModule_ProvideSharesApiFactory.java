/*
 * Supplies a SharesApi to the dependency graph. On each get() it asks its three providers for a
 * Host, a Gson and a Retrofit.Builder, and passes them to SharesModule.provideSharesApi. A null
 * result is turned into a NullPointerException. The static create method is how callers build the
 * factory.
 */
package com.dorvania.app.feature.shares;

import com.google.gson.Gson;
import com.dorvania.app.feature.shares.api.SharesApi;
import com.dorvania.app.network.Host;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class SharesModule_ProvideSharesApiFactory implements Factory<SharesApi> {
  private final Provider<Host> hostProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Retrofit.Builder> builderProvider;

  public SharesModule_ProvideSharesApiFactory(
      Provider<Host> hostProvider,
      Provider<Gson> gsonProvider,
      Provider<Retrofit.Builder> builderProvider) {
    // Java assert checks run only when assertions are enabled. With them off, a null provider is
    // stored anyway and fails later inside get().
    assert hostProvider != null;
    this.hostProvider = hostProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
  }

  @Override
  public SharesApi get() {
    return Preconditions.checkNotNull(
        SharesModule.provideSharesApi(
            hostProvider.get(), gsonProvider.get(), builderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharesApi> create(
      Provider<Host> hostProvider,
      Provider<Gson> gsonProvider,
      Provider<Retrofit.Builder> builderProvider) {
    return new SharesModule_ProvideSharesApiFactory(hostProvider, gsonProvider, builderProvider);
  }
}

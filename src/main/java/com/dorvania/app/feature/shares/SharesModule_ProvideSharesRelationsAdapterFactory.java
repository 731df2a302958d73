/*
 * Supplies a SharesRelationsAdapter by asking the held SharesModule instance to build one from the
 * SharesApi its provider returns on each get(). This provider method is called on the module
 * object rather than statically, so the module is kept as a field. A null result becomes a
 * NullPointerException with the message below.
 */
package com.dorvania.app.feature.shares;

import com.dorvania.app.feature.shares.api.SharesApi;
import com.dorvania.app.feature.shares.api.SharesRelationsAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharesModule_ProvideSharesRelationsAdapterFactory
    implements Factory<SharesRelationsAdapter> {
  private final SharesModule module;

  private final Provider<SharesApi> sharesApiProvider;

  public SharesModule_ProvideSharesRelationsAdapterFactory(
      SharesModule module, Provider<SharesApi> sharesApiProvider) {
    assert module != null;
    this.module = module;
    assert sharesApiProvider != null;
    this.sharesApiProvider = sharesApiProvider;
  }

  @Override
  public SharesRelationsAdapter get() {
    return Preconditions.checkNotNull(
        module.provideSharesRelationsAdapter(sharesApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharesRelationsAdapter> create(
      SharesModule module, Provider<SharesApi> sharesApiProvider) {
    return new SharesModule_ProvideSharesRelationsAdapterFactory(module, sharesApiProvider);
  }
}

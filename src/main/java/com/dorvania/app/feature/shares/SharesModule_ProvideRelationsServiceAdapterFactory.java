/*
 * Supplies a RelationsServiceAdapter by taking a SharesRelationsAdapter from its provider and
 * returning it through SharesModule's static provideRelationsServiceAdapter, which hands back the
 * same object under the relations interface. No module instance is needed because that method is
 * static. Every get asks the provider again; in DaggerSharesComponent the provider given is
 * cached, so all gets return one adapter.
 */
package com.dorvania.app.feature.shares;

import com.dorvania.app.feature.relations.api.RelationsServiceAdapter;
import com.dorvania.app.feature.shares.api.SharesRelationsAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharesModule_ProvideRelationsServiceAdapterFactory
    implements Factory<RelationsServiceAdapter> {
  private final Provider<SharesRelationsAdapter> sharesRelationsAdapterProvider;

  public SharesModule_ProvideRelationsServiceAdapterFactory(
      Provider<SharesRelationsAdapter> sharesRelationsAdapterProvider) {
    assert sharesRelationsAdapterProvider != null;
    this.sharesRelationsAdapterProvider = sharesRelationsAdapterProvider;
  }

  @Override
  public RelationsServiceAdapter get() {
    // A null from the provider passes through the static method unchanged, and checkNotNull turns
    // it into a NullPointerException.
    return Preconditions.checkNotNull(
        SharesModule.provideRelationsServiceAdapter(sharesRelationsAdapterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RelationsServiceAdapter> create(
      Provider<SharesRelationsAdapter> sharesRelationsAdapterProvider) {
    return new SharesModule_ProvideRelationsServiceAdapterFactory(sharesRelationsAdapterProvider);
  }
}

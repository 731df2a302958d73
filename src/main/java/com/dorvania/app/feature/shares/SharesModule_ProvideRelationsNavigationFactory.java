/*
 * Supplies a RelationsNavigation by taking a SharesNavigation from its provider and passing it
 * through SharesModule's static provideRelationsNavigation, which returns the same object. Each
 * get asks the provider again, so whether callers share one navigation depends on the provider
 * passed in. A null result throws NullPointerException, and the constructor's assert checks the
 * provider only when assertions are enabled.
 */
package com.dorvania.app.feature.shares;

import com.dorvania.app.feature.relations.ui.RelationsNavigation;
import com.dorvania.app.feature.shares.ui.SharesNavigation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharesModule_ProvideRelationsNavigationFactory
    implements Factory<RelationsNavigation> {
  private final Provider<SharesNavigation> navigationProvider;

  public SharesModule_ProvideRelationsNavigationFactory(
      Provider<SharesNavigation> navigationProvider) {
    assert navigationProvider != null;
    this.navigationProvider = navigationProvider;
  }

  @Override
  public RelationsNavigation get() {
    return Preconditions.checkNotNull(
        SharesModule.provideRelationsNavigation(navigationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RelationsNavigation> create(Provider<SharesNavigation> navigationProvider) {
    return new SharesModule_ProvideRelationsNavigationFactory(navigationProvider);
  }
}

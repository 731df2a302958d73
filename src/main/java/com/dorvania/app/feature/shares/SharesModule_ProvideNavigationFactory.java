/*
 * Supplies the SharesNavigation held by a SharesModule. Each get calls module.provideNavigation,
 * and a null result becomes a NullPointerException with an explanatory message. create just wraps
 * the constructor.
 */
package com.dorvania.app.feature.shares;

import com.dorvania.app.feature.shares.ui.SharesNavigation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SharesModule_ProvideNavigationFactory implements Factory<SharesNavigation> {
  private final SharesModule module;

  public SharesModule_ProvideNavigationFactory(SharesModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SharesNavigation get() {
    return Preconditions.checkNotNull(
        module.provideNavigation(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharesNavigation> create(SharesModule module) {
    return new SharesModule_ProvideNavigationFactory(module);
  }
}

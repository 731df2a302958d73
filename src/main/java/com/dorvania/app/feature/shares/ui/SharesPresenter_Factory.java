/*
 * Dagger factory for SharesPresenter. get() pulls the adapter and the navigation from their
 * providers, builds the presenter, then runs the members injector on it. create() wires the
 * factory with these three dependencies.
 */
package com.dorvania.app.feature.shares.ui;

import com.dorvania.app.feature.shares.api.SharesRelationsAdapter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SharesPresenter_Factory implements Factory<SharesPresenter> {
  private final MembersInjector<SharesPresenter> sharesPresenterMembersInjector;
  private final Provider<SharesRelationsAdapter> sharesRelationsAdapterProvider;
  private final Provider<SharesNavigation> navigationProvider;
  public SharesPresenter_Factory(
      MembersInjector<SharesPresenter> sharesPresenterMembersInjector, 
      Provider<SharesRelationsAdapter> sharesRelationsAdapterProvider, 
      Provider<SharesNavigation> navigationProvider) {  
    // These asserts only run when Java assertions are enabled; otherwise a null provider surfaces
    // at the first get().
    assert sharesPresenterMembersInjector != null;
    this.sharesPresenterMembersInjector = sharesPresenterMembersInjector;
    assert sharesRelationsAdapterProvider != null;
    this.sharesRelationsAdapterProvider = sharesRelationsAdapterProvider;
    assert navigationProvider != null;
    this.navigationProvider = navigationProvider;
  }
  @Override
  public SharesPresenter get() {
    // Each call builds a new presenter and asks both providers again.
    // MembersInjectors.injectMembers returns the same instance after injecting it.
    return MembersInjectors.injectMembers(sharesPresenterMembersInjector, new SharesPresenter(sharesRelationsAdapterProvider.get(), navigationProvider.get()));
  }
  
  public static Factory<SharesPresenter> create(MembersInjector<SharesPresenter> sharesPresenterMembersInjector, 
      Provider<SharesRelationsAdapter> sharesRelationsAdapterProvider, 
      Provider<SharesNavigation> navigationProvider) {  
    return new SharesPresenter_Factory(sharesPresenterMembersInjector, sharesRelationsAdapterProvider, navigationProvider);
  }
}

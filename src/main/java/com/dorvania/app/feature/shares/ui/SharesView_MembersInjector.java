/*
 * Injects a SharesView's presenter field from a provider. injectMembers rejects a null view with a
 * NullPointerException, while the static injectPresenter assigns the field without that check.
 */
package com.dorvania.app.feature.shares.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharesView_MembersInjector implements MembersInjector<SharesView> {
  private final Provider<SharesPresenter> presenterProvider;
  public SharesView_MembersInjector(Provider<SharesPresenter> presenterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }
  public static MembersInjector<SharesView> create(Provider<SharesPresenter> presenterProvider) {  
    return new SharesView_MembersInjector(presenterProvider);
  }
  @Override
  public void injectMembers(SharesView instance) {  
    if (instance == null) {    
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // A value is taken from the provider on each injection; whether views share it depends on that
    // provider's scope.
    instance.presenter = presenterProvider.get();
  }
  
  public static void injectPresenter(SharesView instance, Provider<SharesPresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}

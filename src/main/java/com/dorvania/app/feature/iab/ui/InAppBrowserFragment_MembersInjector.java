/*
 * Dagger members injector for InAppBrowserFragment. It holds one presenter provider, and each
 * injectMembers call writes that provider's get() result into the fragment's presenter field.
 */
package com.dorvania.app.feature.iab.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InAppBrowserFragment_MembersInjector implements MembersInjector<InAppBrowserFragment> {
  private final Provider<InAppBrowserPresenter> presenterProvider;
  public InAppBrowserFragment_MembersInjector(Provider<InAppBrowserPresenter> presenterProvider) {  
    // The assert runs only when assertions are enabled; otherwise a null provider goes unnoticed
    // until the first injection calls get().
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }
  public static MembersInjector<InAppBrowserFragment> create(Provider<InAppBrowserPresenter> presenterProvider) {  
    return new InAppBrowserFragment_MembersInjector(presenterProvider);
  }
  @Override
  public void injectMembers(InAppBrowserFragment instance) {  
    if (instance == null) {    
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    instance.presenter = presenterProvider.get();
  }
}

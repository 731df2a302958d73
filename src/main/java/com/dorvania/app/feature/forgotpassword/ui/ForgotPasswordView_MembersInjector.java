/*
 * Sets the presenter and view stack fields of a ForgotPasswordView from their providers. The
 * static helpers set one field each.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import com.jaltavex.defrag.ViewStack;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForgotPasswordView_MembersInjector implements MembersInjector<ForgotPasswordView> {
  private final Provider<ForgotPasswordPresenter> presenterProvider;
  private final Provider<ViewStack> viewStackProvider;

  public ForgotPasswordView_MembersInjector(
      Provider<ForgotPasswordPresenter> presenterProvider,
      Provider<ViewStack> viewStackProvider) {  
    // These asserts act only when Java assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert viewStackProvider != null;
    this.viewStackProvider = viewStackProvider;
  }

  public static MembersInjector<ForgotPasswordView> create(
      Provider<ForgotPasswordPresenter> presenterProvider,
      Provider<ViewStack> viewStackProvider) {  
      return new ForgotPasswordView_MembersInjector(presenterProvider, viewStackProvider);
  }

  @Override
  public void injectMembers(ForgotPasswordView instance) {  
    // Fails fast with a clear message; otherwise the field writes below would fail with a bare
    // NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call takes a fresh value from each provider, so whether the presenter is shared depends
    // on the provider.
    instance.presenter = presenterProvider.get();
    instance.viewStack = viewStackProvider.get();
  }

  public static void injectPresenter(ForgotPasswordView instance, Provider<ForgotPasswordPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }

  public static void injectViewStack(ForgotPasswordView instance, Provider<ViewStack> viewStackProvider) {
    instance.viewStack = viewStackProvider.get();
  }
}

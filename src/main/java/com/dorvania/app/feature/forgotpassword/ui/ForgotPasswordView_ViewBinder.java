/*
 * Creates a ForgotPasswordView_ViewBinding for the target view, finder and source, and returns it
 * as the Unbinder for those bindings.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ForgotPasswordView_ViewBinder implements ViewBinder<ForgotPasswordView> {
  @Override 
  public Unbinder bind(Finder finder, ForgotPasswordView target, Object source) {
    return new ForgotPasswordView_ViewBinding<>(target, finder, source);
  }
}

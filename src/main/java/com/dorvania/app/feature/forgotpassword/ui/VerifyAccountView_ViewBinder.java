/*
 * Binds a VerifyAccountView by building a VerifyAccountView_ViewBinding from the target, the
 * finder and the source, with the resources and theme of the source's context.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import android.content.Context;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VerifyAccountView_ViewBinder implements ViewBinder<VerifyAccountView> {
  @Override public Unbinder bind(Finder finder, VerifyAccountView target, Object source) {
    Context context = finder.getContext(source);
    return new VerifyAccountView_ViewBinding<>(target, finder, source, context.getResources(), context.getTheme());
  }
}

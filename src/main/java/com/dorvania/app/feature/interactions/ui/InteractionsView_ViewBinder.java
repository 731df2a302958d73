/*
 * ButterKnife entry point that binds an InteractionsView by creating an
 * InteractionsView_ViewBinding, which it returns as the Unbinder.
 */
package com.dorvania.app.feature.interactions.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InteractionsView_ViewBinder implements ViewBinder<InteractionsView> {
  @Override
  public Unbinder bind(Finder finder, InteractionsView target, Object source) {
    return new InteractionsView_ViewBinding<>(target, finder, source);
  }
}

/*
 * ButterKnife binder for SharesView; it returns a SharesView_ViewBinding, which also serves as the
 * Unbinder.
 */
package com.dorvania.app.feature.shares.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SharesView_ViewBinder implements ViewBinder<SharesView> {
  @Override
  public Unbinder bind(Finder finder, SharesView target, Object source) {

  return new SharesView_ViewBinding<>(target, finder, source);
  }
}

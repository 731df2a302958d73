/*
 * Lets ButterKnife bind RecentsView's views by creating a RecentsView_ViewBinding for the given
 * target and source.
 */
package com.dorvania.app.home.recents;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecentsView_ViewBinder implements ViewBinder<RecentsView> {
  @Override
  public Unbinder bind(Finder finder, RecentsView target, Object source) {
    return new RecentsView_ViewBinding<>(target, finder, source);
  }
}

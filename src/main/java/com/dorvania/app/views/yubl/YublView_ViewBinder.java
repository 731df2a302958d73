/*
 * Butter Knife entry point that binds a YublView by returning a YublView_ViewBinding as its
 * Unbinder.
 */
package com.dorvania.app.views.yubl;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class YublView_ViewBinder implements ViewBinder<YublView> {
  @Override
  public Unbinder bind(Finder finder, YublView target, Object source) {
    return new YublView_ViewBinding(target, finder, source);
  }
}

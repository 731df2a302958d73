/*
 * Butter Knife entry point for InAppBrowserFragment: bind builds an
 * InAppBrowserFragment_ViewBinding from the target, finder and source, and the caller keeps it as
 * the Unbinder.
 */
package com.dorvania.app.feature.iab.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InAppBrowserFragment_ViewBinder implements ViewBinder<InAppBrowserFragment> {
  @Override
  public Unbinder bind(Finder finder, InAppBrowserFragment target, Object source) {
    return new InAppBrowserFragment_ViewBinding<>(target, finder, source);
  }
}

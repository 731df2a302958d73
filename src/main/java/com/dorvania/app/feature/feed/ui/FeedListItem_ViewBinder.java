/*
 * Implements ButterKnife's ViewBinder for FeedListItem: bind reads Resources from the source's
 * context and hands them, together with the target, finder and source, to
 * FeedListItem_ViewBinding, which serves as the returned Unbinder.
 */
package com.dorvania.app.feature.feed.ui;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FeedListItem_ViewBinder implements ViewBinder<FeedListItem> {
  @Override public Unbinder bind(Finder finder, FeedListItem target, Object source) {
    Resources res = finder.getContext(source).getResources();
    return new FeedListItem_ViewBinding<>(target, finder, source, res);
  }
}

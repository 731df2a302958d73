/*
 * Binds a FeedView by building a FeedView_ViewBinding from the target, the finder and the source,
 * with the resources and theme of the source's context.
 */
package com.dorvania.app.feature.feed.ui;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FeedView_ViewBinder implements ViewBinder<FeedView> {
  @Override public Unbinder bind(Finder finder, FeedView target, Object source) {
    Context context = finder.getContext(source);
    return new FeedView_ViewBinding<>(target, finder, source, context.getResources(), context.getTheme());
  }
}

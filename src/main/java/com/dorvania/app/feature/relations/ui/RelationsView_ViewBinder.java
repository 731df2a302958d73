/*
 * Butter Knife entry point for RelationsView. Besides the target, finder and source, it gives the
 * binding the Resources and Theme of the Context that the Finder takes from the source.
 */
package com.dorvania.app.feature.relations.ui;

import android.content.Context;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RelationsView_ViewBinder implements ViewBinder<RelationsView> {
  @Override public Unbinder bind(Finder finder, RelationsView target, Object source) {
    Context context = finder.getContext(source);
    return new RelationsView_ViewBinding<>(target, finder, source, context.getResources(), context.getTheme());
  }
}

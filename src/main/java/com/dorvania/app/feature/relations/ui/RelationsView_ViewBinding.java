/*
 * Looks up RelationsView's child views and its divider drawable when constructed, and clears the
 * view fields on unbind. Each view is found in source through the Finder by resource id. The
 * quoted field description is the name the Finder reports if a view is missing or has the wrong
 * type. unbind works once only: it nulls target at the end, so a second call throws
 * IllegalStateException.
 */
package com.dorvania.app.feature.relations.ui;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.dorvania.yubl.R;

/**
 * The type parameter lets a subclass of RelationsView be bound with the same field assignments.
 */
public class RelationsView_ViewBinding<T extends RelationsView> implements Unbinder {
  protected T target;

  public RelationsView_ViewBinding(T target, Finder finder, Object source, Resources res,
      Resources.Theme theme) {
    this.target = target;

    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.swipyRefreshLayout = finder.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
    target.emptyContainer = finder.findRequiredView(source, R.id.empty_state_container, "field 'emptyContainer'");
    target.emptyStateImage = finder.findRequiredViewAsType(source, R.id.empty_state_image, "field 'emptyStateImage'", ImageView.class);
    target.emptyStateTitle = finder.findRequiredViewAsType(source, R.id.empty_state_title, "field 'emptyStateTitle'", TextView.class);
    target.emptyStateSubTitle = finder.findRequiredViewAsType(source, R.id.empty_state_subtitle, "field 'emptyStateSubTitle'", TextView.class);
    target.emptyStateTapToRetry = finder.findRequiredViewAsType(source, R.id.empty_state_tap_to_retry, "field 'emptyStateTapToRetry'", TextView.class);
    // The drawable is resolved against the given theme, so theme attributes in it take the
    // activity's values.
    target.divider = Utils.getDrawable(res, theme, R.drawable.relations_item_divider);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only view references are cleared here; divider keeps its drawable after unbind.
    target.recyclerView = null;
    target.swipyRefreshLayout = null;
    target.emptyContainer = null;
    target.emptyStateImage = null;
    target.emptyStateTitle = null;
    target.emptyStateSubTitle = null;
    target.emptyStateTapToRetry = null;

    this.target = null;
  }
}

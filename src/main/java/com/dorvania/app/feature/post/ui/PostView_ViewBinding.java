/*
 * Looks up the post screen's child views by resource id and stores them in PostView's fields, then
 * clears them on unbind. The constructor must run before unbind, and unbind may be called only
 * once per binding.
 */
package com.dorvania.app.feature.post.ui;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.dorvania.app.feature.feed.ui.FeedListItem;
import com.dorvania.yubl.R;

public class PostView_ViewBinding<T extends PostView>
    implements Unbinder {
  protected T target;

  /**
   * Each required lookup throws if the id is missing from source or the view has the wrong type,
   * naming the quoted field in the message; target is saved first so unbind can reach it.
   */
  public PostView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // emptyContainer and itemContainer are taken as plain Views, so no type is checked for them.
    target.emptyContainer = finder.findRequiredView(source, R.id.empty_state_container, "field 'emptyContainer'");
    target.emptyStateImage = finder.findRequiredViewAsType(source, R.id.empty_state_image, "field 'emptyStateImage'", ImageView.class);
    target.emptyStateTitle = finder.findRequiredViewAsType(source, R.id.empty_state_title, "field 'emptyStateTitle'", TextView.class);
    target.emptyStateSubTitle = finder.findRequiredViewAsType(source, R.id.empty_state_subtitle, "field 'emptyStateSubTitle'", TextView.class);
    target.emptyStateTapToRetry = finder.findRequiredViewAsType(source, R.id.empty_state_tap_to_retry, "field 'emptyStateTapToRetry'", TextView.class);
    target.itemContainer = finder.findRequiredView(source, R.id.item_container, "field 'itemContainer'");
    target.feedListItem = finder.findRequiredViewAsType(source, R.id.feed_item, "field 'feedListItem'", FeedListItem.class);
    target.swipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.swiperefreshlayout, "field 'swipeRefreshLayout'", SwipyRefreshLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.emptyContainer = null;
    target.emptyStateImage = null;
    target.emptyStateTitle = null;
    target.emptyStateSubTitle = null;
    target.emptyStateTapToRetry = null;
    target.itemContainer = null;
    target.feedListItem = null;
    target.swipeRefreshLayout = null;

    // Dropping the reference marks this binding as spent and stops it holding on to the PostView.
    this.target = null;
  }
}

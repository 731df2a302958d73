/*
 * Fills SearchFragment's bound view fields from a source and wires the retry text to onTapToRetry;
 * unbind undoes both. Each view is looked up as required by id, so a layout missing one fails here
 * rather than leaving a null field. The retry view is kept in its own field so unbind can still
 * remove its click listener after the target's field is nulled. unbind may run only once.
 */
package com.dorvania.app.home.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.dorvania.yubl.R;

public class SearchFragment_ViewBinding<T extends SearchFragment> implements Unbinder {
  protected T target;

  private View tapToRetryView;

  public SearchFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.searchUserList = finder.findRequiredViewAsType(source, R.id.list_users_search, "field 'searchUserList'", RecyclerView.class);
    target.searchProgressBar = finder.findRequiredViewAsType(source, R.id.search_loading_progress, "field 'searchProgressBar'", ProgressBar.class);
    target.emptyStateContainer = finder.findRequiredView(source, R.id.empty_state_container, "field 'emptyStateContainer'");
    target.emptyStateImageView = finder.findRequiredViewAsType(source, R.id.empty_state_image, "field 'emptyStateImageView'", ImageView.class);
    target.emptyStateTitleView = finder.findRequiredViewAsType(source, R.id.empty_state_title, "field 'emptyStateTitleView'", TextView.class);
    target.emptyStateSubtitleView = finder.findRequiredViewAsType(source, R.id.empty_state_subtitle, "field 'emptyStateSubtitleView'", TextView.class);
    View view;
    // One lookup serves both the field and the click handler, and the message names both so a
    // failure shows what needed the view.
    view = finder.findRequiredView(source, R.id.empty_state_tap_to_retry, "field 'emptyStateTapToRetryView' and method 'onTapToRetry'");
    target.emptyStateTapToRetryView = finder.castView(view, R.id.empty_state_tap_to_retry, "field 'emptyStateTapToRetryView'", TextView.class);
    tapToRetryView = view;
    // The debouncing listener ignores rapid repeat taps, so one burst triggers a single retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapToRetry();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // this.target is nulled at the end of unbind, so a second call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchUserList = null;
    target.searchProgressBar = null;
    target.emptyStateContainer = null;
    target.emptyStateImageView = null;
    target.emptyStateTitleView = null;
    target.emptyStateSubtitleView = null;
    target.emptyStateTapToRetryView = null;

    // Clearing the listener stops the view from keeping the fragment reachable through the
    // anonymous click handler.
    tapToRetryView.setOnClickListener(null);
    tapToRetryView = null;

    this.target = null;
  }
}

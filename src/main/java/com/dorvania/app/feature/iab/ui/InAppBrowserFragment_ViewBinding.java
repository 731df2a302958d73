/*
 * Fills the fragment's view fields from views found by id in a source view and clears them again
 * on unbind. The constructor looks up each view through the Finder, passing a field description
 * that names the field when a required view cannot be found or has the wrong type. unbind nulls
 * every bound field and then drops the target, so the binding can be cleared only once.
 */
package com.dorvania.app.feature.iab.ui;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dorvania.app.views.WebViewSwipeRefreshLayout;
import com.dorvania.yubl.R;

public class InAppBrowserFragment_ViewBinding<T extends InAppBrowserFragment> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value is how unbind tells that the
   * bindings were already cleared.
   */
  protected T target;

  public InAppBrowserFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.swipeToRefreshLayout = finder.findRequiredViewAsType(source, R.id.pull_to_refresh_layout, "field 'swipeToRefreshLayout'", WebViewSwipeRefreshLayout.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = finder.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarSubTitle = finder.findRequiredViewAsType(source, R.id.toolbar_subtitle, "field 'toolbarSubTitle'", TextView.class);
    target.webView = finder.findRequiredViewAsType(source, R.id.iab_view, "field 'webView'", WebView.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.iab_loading_progress, "field 'progressBar'", ProgressBar.class);
    target.noConnectionTextView = finder.findRequiredViewAsType(source, R.id.iab_no_data_connection, "field 'noConnectionTextView'", TextView.class);
    // The anchor is looked up without a type, so it stays a plain View and no cast is checked.
    target.toolbarAnchor = finder.findRequiredView(source, R.id.toolbar_menu_anchor, "field 'toolbarAnchor'");
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind call throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swipeToRefreshLayout = null;
    target.toolbar = null;
    target.toolbarTitle = null;
    target.toolbarSubTitle = null;
    target.webView = null;
    target.progressBar = null;
    target.noConnectionTextView = null;
    target.toolbarAnchor = null;

    // Dropping the target last means a repeated unbind reaches the check above instead of nulling
    // fields again.
    this.target = null;
  }
}

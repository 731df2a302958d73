/*
 * Connects PostingViewHolder's view fields to the views in its row layout and later clears them.
 * The constructor looks up each view by resource id in source and stores it on the target. unbind
 * nulls those same fields and forgets the target, so it may be called only once per binding. A
 * second call throws.
 */
package com.dorvania.app.feature.feed.ui;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dorvania.yubl.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class FeedAdapter$PostingViewHolder_ViewBinding<T extends FeedAdapter.PostingViewHolder> implements Unbinder {
  protected T target;

  public FeedAdapter$PostingViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type; the quoted
    // field name identifies the field in that error.
    target.thumbImage = finder.findRequiredViewAsType(source, R.id.imageview_thumb, "field 'thumbImage'", ImageView.class);
    target.cancelImageButton = finder.findRequiredViewAsType(source, R.id.imagebutton_cancel, "field 'cancelImageButton'", ImageButton.class);
    target.retryImageButton = finder.findRequiredViewAsType(source, R.id.imagebutton_retry, "field 'retryImageButton'", ImageButton.class);
    target.statusText = finder.findRequiredViewAsType(source, R.id.textview_status, "field 'statusText'", TextView.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", SmoothProgressBar.class);
    target.divider = finder.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.thumbImage = null;
    target.cancelImageButton = null;
    target.retryImageButton = null;
    target.statusText = null;
    target.progressBar = null;
    target.divider = null;

    this.target = null;
  }
}

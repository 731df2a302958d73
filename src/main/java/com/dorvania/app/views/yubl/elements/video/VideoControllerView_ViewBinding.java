/*
 * Fills the four child view fields of a VideoControllerView from its inflated layout by id, and
 * can clear them later. The binding holds the target until unbind, which nulls each field and then
 * the target, so a second unbind throws IllegalStateException.
 */
package com.dorvania.app.views.yubl.elements.video;

import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dorvania.yubl.R;

// Generated code from Butter Knife. Do not modify!
public class VideoControllerView_ViewBinding<T extends VideoControllerView> implements Unbinder {
  protected T target;

  public VideoControllerView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup fails if the id is absent from source or has another type, so the layout must
    // contain all four views.
    target.muteView = finder.findRequiredViewAsType(source, R.id.mute_image_view, "field 'muteView'", ImageView.class);
    target.unmuteView = finder.findRequiredViewAsType(source, R.id.unmute_image_view, "field 'unmuteView'", ImageView.class);
    target.retryView = finder.findRequiredViewAsType(source, R.id.retry_image_view, "field 'retryView'", ImageView.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.muteView = null;
    target.unmuteView = null;
    target.retryView = null;
    target.progressBar = null;

    this.target = null;
  }
}

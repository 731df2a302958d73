/*
 * The constructor finds six child views of a YublView in source through the Finder and assigns
 * them to the view's fields. unbind nulls those fields and drops its reference to the target, so
 * each binding can be cleared once.
 */
package com.dorvania.app.views.yubl;

import android.support.percent.PercentFrameLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public final class YublView_ViewBinding implements Unbinder {
  private YublView target;

  public YublView_ViewBinding(YublView target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required and fails if the id is absent or the view has the wrong class,
    // naming the quoted field in the error.
    target.loadingView = finder.findRequiredViewAsType(source, com.dorvania.yubl.R.id.loading_container, "field 'loadingView'", FrameLayout.class);
    target.yublElementsView = finder.findRequiredViewAsType(source, com.dorvania.yubl.R.id.yubl_elements, "field 'yublElementsView'", PercentFrameLayout.class);
    target.loadingImageView = finder.findRequiredViewAsType(source, com.dorvania.yubl.R.id.loading_image_view, "field 'loadingImageView'", ImageView.class);
    // The untyped findRequiredView accepts any View for loadErrorView.
    target.loadErrorView = finder.findRequiredView(source, com.dorvania.yubl.R.id.loading_error_view, "field 'loadErrorView'");
    target.retryImageView = finder.findRequiredViewAsType(source, com.dorvania.yubl.R.id.retry_image_view, "field 'retryImageView'", ImageView.class);
    target.loadingErrorTextView = finder.findRequiredViewAsType(source, com.dorvania.yubl.R.id.error_msg_text_view, "field 'loadingErrorTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    YublView target = this.target;
    // The target is nulled at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loadingView = null;
    target.yublElementsView = null;
    target.loadingImageView = null;
    target.loadErrorView = null;
    target.retryImageView = null;
    target.loadingErrorTextView = null;

    this.target = null;
  }
}

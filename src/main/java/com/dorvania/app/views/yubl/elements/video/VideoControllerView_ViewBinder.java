/*
 * Butter Knife calls this to bind a VideoControllerView; it creates the binding object that fills
 * the view fields and returns it as the Unbinder.
 */
package com.dorvania.app.views.yubl.elements.video;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class VideoControllerView_ViewBinder implements ViewBinder<VideoControllerView> {
  @Override public Unbinder bind(Finder finder, VideoControllerView target, Object source) {
    return new VideoControllerView_ViewBinding<>(target, finder, source);
  }
}

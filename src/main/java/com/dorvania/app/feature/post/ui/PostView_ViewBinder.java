/*
 * bind builds a PostView_ViewBinding, which fills PostView's view fields at once, and returns it
 * as the Unbinder for later release.
 */
package com.dorvania.app.feature.post.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PostView_ViewBinder implements ViewBinder<PostView> {

  @Override
  public Unbinder bind(Finder finder, PostView target, Object source) {
    return new PostView_ViewBinding<>(target, finder, source);
  }
}

/*
 * Creates the binding object for a PostingViewHolder; building it fills the holder's view fields,
 * and its unbind clears them again.
 */
package com.dorvania.app.feature.feed.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FeedAdapter$PostingViewHolder_ViewBinder implements ViewBinder<FeedAdapter.PostingViewHolder> {
  @Override public Unbinder bind(Finder finder, FeedAdapter.PostingViewHolder target, Object source) {
    return new FeedAdapter$PostingViewHolder_ViewBinding<>(target, finder, source);
  }
}

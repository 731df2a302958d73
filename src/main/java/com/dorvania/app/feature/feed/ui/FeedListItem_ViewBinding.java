/*
 * Connects a feed list item's view fields to views found by resource id in a given source, and
 * reads one dimension into badgeSize, all inside the constructor, so the item can use those fields
 * only after binding. A later unbind sets each view field back to null and drops the held target.
 * Calling unbind a second time throws IllegalStateException.
 */
package com.dorvania.app.feature.feed.ui;

import android.content.res.Resources;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dorvania.app.feature.relations.ui.RelationshipButton;
import com.dorvania.app.views.yubl.YublView;
import com.dorvania.yubl.R;

public class FeedListItem_ViewBinding<T extends FeedListItem> implements Unbinder {
  protected T target;

  public FeedListItem_ViewBinding(T target, Finder finder, Object source, Resources res) {
    this.target = target;

    // Each required lookup fails if the id is not present in the source; the quoted string names
    // the field in that failure's message.
    target.starredByContainer = finder.findRequiredView(source, R.id.container_starred_by, "field 'starredByContainer'");
    target.yublView = finder.findRequiredViewAsType(source, R.id.yublview, "field 'yublView'", YublView.class);
    target.starredByText = finder.findRequiredViewAsType(source, R.id.textview_starred_by, "field 'starredByText'", TextView.class);
    // ProfileImageView is not imported; it resolves from this same package.
    target.posterProfileImage = finder.findRequiredViewAsType(source, R.id.profileimageview_creator, "field 'posterProfileImage'", ProfileImageView.class);
    target.posterText = finder.findRequiredViewAsType(source, R.id.textview_creator, "field 'posterText'", TextView.class);
    target.postTimeText = finder.findRequiredViewAsType(source, R.id.textview_posttime, "field 'postTimeText'", TextView.class);
    target.starCheckBox = finder.findRequiredViewAsType(source, R.id.checkbox_star, "field 'starCheckBox'", CheckBox.class);
    target.totalStarsText = finder.findRequiredViewAsType(source, R.id.textview_totalstars, "field 'totalStarsText'", TextView.class);
    target.optionsButton = finder.findRequiredViewAsType(source, R.id.imagebutton_options, "field 'optionsButton'", ImageButton.class);
    target.followButton = finder.findRequiredViewAsType(source, R.id.relationshipButton, "field 'followButton'", RelationshipButton.class);

    // badgeSize is a pixel value rather than a view, so unbind does not reset it.
    target.badgeSize = res.getDimensionPixelSize(R.dimen.profile_image_badge_size_feed);
  }

  @Override public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeat call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.starredByContainer = null;
    target.yublView = null;
    target.starredByText = null;
    target.posterProfileImage = null;
    target.posterText = null;
    target.postTimeText = null;
    target.starCheckBox = null;
    target.totalStarsText = null;
    target.optionsButton = null;
    target.followButton = null;

    // Clearing target releases the item and makes the null check above catch any later call.
    this.target = null;
  }
}

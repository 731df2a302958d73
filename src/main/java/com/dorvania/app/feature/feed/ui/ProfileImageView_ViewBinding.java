/*
 * Binds three child views of a ProfileImageView into its fields by resource id when constructed,
 * and clears those fields again on unbind.
 */
package com.dorvania.app.feature.feed.ui;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dorvania.yubl.R;

public class ProfileImageView_ViewBinding<T extends ProfileImageView> implements Unbinder {
  protected T target;

  public ProfileImageView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view is not of the given class,
    // and the quoted field name appears in that error.
    target.initialsText = finder.findRequiredViewAsType(source, R.id.textview_initials, "field 'initialsText'", TextView.class);
    target.profileImage = finder.findRequiredViewAsType(source, R.id.imageview_profile, "field 'profileImage'", ImageView.class);
    target.badgeImage = finder.findRequiredViewAsType(source, R.id.imageview_badge, "field 'badgeImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind lands here, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.initialsText = null;
    target.profileImage = null;
    target.badgeImage = null;

    this.target = null;
  }
}

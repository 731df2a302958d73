/*
 * Hands ButterKnife a binding for ProfileImageView; each bind call creates a new
 * ProfileImageView_ViewBinding over the given source.
 */
package com.dorvania.app.feature.feed.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ProfileImageView_ViewBinder implements ViewBinder<ProfileImageView> {
    @Override
    public Unbinder bind(Finder finder, ProfileImageView target, Object source) {
        return new ProfileImageView_ViewBinding<>(target, finder, source);
    }
}

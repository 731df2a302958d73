/*
 * Connects a FeedView's widget fields to views in an inflated layout by id, and later clears them.
 * The constructor looks up each view under source. Required lookups throw if the id is missing or
 * the view has the wrong type, while the not-following container and the find-people button are
 * optional and may be left null. unbind nulls the same widget fields and then the stored target,
 * which makes a second unbind throw.
 */
package com.dorvania.app.feature.feed.ui;

import android.content.res.Resources;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.dorvania.app.feature.yubl.ui.YublRecyclerView;
import com.dorvania.yubl.R;

public class FeedView_ViewBinding<T extends FeedView> implements Unbinder {
    protected T target;

    /**
     * Lookups run in declaration order, so the first missing required id stops the constructor and
     * leaves the later fields unassigned.
     */
    public FeedView_ViewBinding(T target, Finder finder, Object source, final Resources res, final Resources.Theme theme) {
        this.target = target;
        target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerview_public_feed, "field 'recyclerView'", YublRecyclerView.class);
        target.swipyRefreshLayout = finder.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
        target.emptyStateContainer = finder.findRequiredView(source, R.id.empty_state_container, "field 'emptyStateContainer'");
        target.emptyStateImage = finder.findRequiredViewAsType(source, R.id.empty_state_image, "field 'emptyStateImage'", ImageView.class);
        target.emptyStateTitle = finder.findRequiredViewAsType(source, R.id.empty_state_title, "field 'emptyStateTitle'", TextView.class);
        target.emptyStateSubTitle = finder.findRequiredViewAsType(source, R.id.empty_state_subtitle, "field 'emptyStateSubTitle'", TextView.class);
        target.emptyStateTapToRetry = finder.findRequiredViewAsType(source, R.id.empty_state_tap_to_retry, "field 'emptyStateTapToRetry'", TextView.class);
        // Optional lookups give null when the layout lacks the id, so code reading these two
        // fields must handle null.
        target.notFollowingContainer = finder.findOptionalView(source, R.id.container_feed_not_following);
        target.findPeopleButton = finder.findOptionalViewAsType(source, R.id.button_find_people, "field 'findPeopleButton'", Button.class);
        // divider is a Drawable loaded through the given theme, not a view, so unbind leaves it
        // set.
        target.divider = Utils.getDrawable(res, theme, R.drawable.public_feed_item_divider);
    }

    @Override
    public void unbind() {
        // Reads the field into a local before checking it, so the rest of unbind works on the
        // instance that was checked.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.recyclerView = null;
        target.swipyRefreshLayout = null;
        target.emptyStateContainer = null;
        target.emptyStateImage = null;
        target.emptyStateTitle = null;
        target.emptyStateSubTitle = null;
        target.emptyStateTapToRetry = null;
        target.notFollowingContainer = null;
        target.findPeopleButton = null;
        // Clearing target last makes each binding single-use: a later unbind reaches the
        // IllegalStateException above.
        this.target = null;
    }
}

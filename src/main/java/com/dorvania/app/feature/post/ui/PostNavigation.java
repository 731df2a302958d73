package com.dorvania.app.feature.post.ui;

import com.dorvania.app.feature.relations.ui.RelationsNavigation;

/**
 * Handles navigation for the post view
 *
 */
public interface PostNavigation extends RelationsNavigation {
    /**
     * The presenter calls this on a back click or after a deletion.
     */
    void endNavigation();
}

package com.dorvania.app.interfaces;

/**
 * Notifies of vertical movement of the content view.
 */
public interface IContentViewActionListener {
    /**
     * Passes the raw Y coordinate of the move and whether swipe mode is active.
     */
    void onContentMoveVertically(float rawY, boolean isInSwipeMode);
}

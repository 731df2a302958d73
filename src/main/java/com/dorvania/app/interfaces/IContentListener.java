package com.dorvania.app.interfaces;

/**
 * Interface to listen for tab selected events.
 */
public interface IContentListener {
    /**
     * position is the index of the tab to move to.
     */
    void moveToSelectedTab(int position);
}

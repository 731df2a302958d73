package com.dorvania.app.interfaces;

/**
 * Notifies of state changes in the search bar.
 */
public interface INavSearchListener {
    /**
     * Opening and closing of the search bar are reported as separate calls.
     */
    void searchOpened();
    void searchClosed();
}

package com.dorvania.app.interfaces;

/**
 * Notifies of changes in the state of the left navigation icon.
 */
public interface INavLeftIconListener {
    /**
     * Opening and closing are reported as separate calls, not as one flag.
     */
    void leftIconOpened();
    void leftIconClosed();
}

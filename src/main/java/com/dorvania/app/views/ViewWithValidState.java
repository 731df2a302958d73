package com.dorvania.app.views;

/**
 * Allows views to report whether or not they are in a valid state
 */
public interface ViewWithValidState {

    /**
     * Returns whether the view is in a valid state.
     */
    boolean isValid();
}

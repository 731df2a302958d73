package com.dorvania.model;

/**
 * DataModel for match result response
 */
public class MatchResult {
    /**
     * This is false until set.
     */
    private boolean match;

    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }
}

package com.dorvania.model;

/**
 * DataModel for the follow response
 */
public class FollowResult {
    public static enum Follow {
        SUCCESS,
        PENDING,
        ERROR;
    }

    /**
     * Stays null until setFollow is called; no default is assigned.
     */
    private Follow follow;

    public Follow getFollow() {
        return follow;
    }

    public void setFollow(Follow follow) {
        this.follow = follow;
    }
}

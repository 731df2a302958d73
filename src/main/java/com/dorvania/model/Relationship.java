package com.dorvania.model;

/**
 * The follow relationship between the current user and another user. from and to hold values
 * such as "following", "notFollowing", "pendingRequest", "pendingApproval" or "blocked".
 */
public class Relationship {
    private final String userId;
    private final String from;
    private final String to;

    public Relationship(String userId, String from, String to) {
        this.userId = userId;
        this.from = from;
        this.to = to;
    }

    /** The id of the other user */
    public String getUserId() {
        return userId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}

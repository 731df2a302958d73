/*
 * Immutable value class behind FollowRequestBody that holds one non-null action string, which
 * toString, equals and hashCode use alone.
 */
package com.dorvania.app.feature.relations.api.model;

import android.support.annotation.NonNull;

final class AutoValue_FollowRequestBody extends FollowRequestBody {

    private final String action;

    AutoValue_FollowRequestBody(
            String action) {
        // Null fails here, so the later action.equals and action.hashCode calls always have a
        // value.
        if (action == null) {
            throw new NullPointerException("Null action");
        }
        this.action = action;
    }

    @Override
    @NonNull
    protected String action() {
        return action;
    }

    @Override
    public String toString() {
        return "FollowRequestBody{"
                + "action=" + action
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any FollowRequestBody and compares through its action() accessor.
        if (o instanceof FollowRequestBody) {
            FollowRequestBody that = (FollowRequestBody) o;
            return (this.action.equals(that.action()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Example: for action "a" (hash 97) the result is 1000003 ^ 97 = 999970.
        h *= 1000003;
        h ^= this.action.hashCode();
        return h;
    }

}

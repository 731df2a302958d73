/*
 * Immutable value class behind FollowBody that holds one non-null user id; toString, equals and
 * hashCode all depend on that one value.
 */
package com.dorvania.app.feature.relations.api.model;

import android.support.annotation.NonNull;

final class AutoValue_FollowBody extends FollowBody {

    private final String user_id;

    AutoValue_FollowBody(
            String user_id) {
        // Rejecting null here lets equals and hashCode call methods on user_id without null
        // checks.
        if (user_id == null) {
            throw new NullPointerException("Null user_id");
        }
        this.user_id = user_id;
    }

    @Override
    @NonNull
    protected String user_id() {
        return user_id;
    }

    @Override
    public String toString() {
        return "FollowBody{"
                + "user_id=" + user_id
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any FollowBody matches, because the comparison reads the other side through the
        // user_id() accessor.
        if (o instanceof FollowBody) {
            FollowBody that = (FollowBody) o;
            return (this.user_id.equals(that.user_id()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Multiplying 1 gives 1000003, so the result is 1000003 XOR the id's hash.
        h *= 1000003;
        h ^= this.user_id.hashCode();
        return h;
    }

}

/*
 * Immutable value class behind FollowResponse that holds the non-null status string; the parent's
 * isSuccess and isPendingApproval read it through status().
 */
package com.dorvania.app.feature.relations.api.model;

import android.support.annotation.NonNull;

final class AutoValue_FollowResponse extends FollowResponse {

    private final String status;

    AutoValue_FollowResponse(
            String status) {
        // A null status fails construction with NullPointerException, so status() never returns
        // null to the parent's checks.
        if (status == null) {
            throw new NullPointerException("Null status");
        }
        this.status = status;
    }

    @NonNull
    @Override
    public String status() {
        return status;
    }

    @Override
    public String toString() {
        return "FollowResponse{"
                + "status=" + status
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // This comparison is exact and case-sensitive, unlike the parent's equalsIgnoreCase
        // checks, so "OK" and "ok" are unequal here although both count as success.
        if (o instanceof FollowResponse) {
            FollowResponse that = (FollowResponse) o;
            return (this.status.equals(that.status()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.status.hashCode();
        return h;
    }

}

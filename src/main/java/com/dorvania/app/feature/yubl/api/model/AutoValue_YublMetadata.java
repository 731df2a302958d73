/*
 * Immutable pair of a User and an updated_at string, with the same shape as CheckIn but typed as
 * YublMetadata. Equality, hashing and toString use both fields.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

final class AutoValue_YublMetadata extends YublMetadata {

    private final String updated_at;
    private final User user;

    /**
     * Both arguments are required; a null throws a NullPointerException naming the field before
     * any instance exists.
     */
    AutoValue_YublMetadata(
            String updated_at,
            User user) {
        if (updated_at == null) {
            throw new NullPointerException("Null updated_at");
        }
        this.updated_at = updated_at;
        if (user == null) {
            throw new NullPointerException("Null user");
        }
        this.user = user;
    }

    @NonNull
    @Override
    public String updated_at() {
        return updated_at;
    }

    @NonNull
    @Override
    public User user() {
        return user;
    }

    @Override
    public String toString() {
        return "YublMetadata{"
                + "updated_at=" + updated_at
                + ", user=" + user
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof YublMetadata) {
            YublMetadata that = (YublMetadata) o;
            // Delegates to User.equals, which compares every profile field, so a changed follower
            // count makes two otherwise matching entries unequal.
            return (this.updated_at.equals(that.updated_at()))
                    && (this.user.equals(that.user()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same seed and step as the other value classes: start at 1, then multiply by
        // 1000003 and XOR for each field in declaration order.
        int h = 1;
        h *= 1000003;
        h ^= this.updated_at.hashCode();
        h *= 1000003;
        h ^= this.user.hashCode();
        return h;
    }

}

/*
 * Immutable value holding one check-in: the user who checked in and the updated_at timestamp
 * string. Both fields are required, and equality, hashing and toString use exactly these two.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

final class AutoValue_CheckIn extends CheckIn {

    private final String updated_at;
    private final User user;

    /**
     * Rejects a null for either field with a NullPointerException naming it; updated_at is checked
     * first, so no instance is ever built half-filled.
     */
    AutoValue_CheckIn(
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
        return "CheckIn{"
                + "updated_at=" + updated_at
                + ", user=" + user
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any CheckIn, not only this class, and reads the other side through its
        // accessors; a null o fails instanceof and gives false.
        if (o instanceof CheckIn) {
            CheckIn that = (CheckIn) o;
            return (this.updated_at.equals(that.updated_at()))
                    && (this.user.equals(that.user()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Seeds 1, then for each field multiplies by 1000003 and XORs in that field's hash, so
        // swapping two field values changes the result.
        int h = 1;
        h *= 1000003;
        h ^= this.updated_at.hashCode();
        h *= 1000003;
        h ^= this.user.hashCode();
        return h;
    }

}

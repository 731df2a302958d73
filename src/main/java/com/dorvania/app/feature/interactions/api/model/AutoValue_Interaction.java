/*
 * Immutable value holding an interaction's update timestamp string and its user, implementing
 * Interaction's abstract accessors with null-rejecting construction and value-based equality,
 * hashing and text form.
 */
package com.dorvania.app.feature.interactions.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.feature.yubl.api.model.User;

/**
 * apt for Interaction.
 */

final class AutoValue_Interaction extends Interaction {
    private final String updated_at;
    private final User user;

    /**
     * A null argument throws NullPointerException naming the field, so neither accessor ever
     * returns null.
     */
    AutoValue_Interaction(@NonNull String updated_at, @NonNull User user) {
        if (updated_at == null) {
            throw new NullPointerException("Null updated_at");
        }
        this.updated_at = updated_at;
        if (user == null) {
            throw new NullPointerException("Null user");
        }
        this.user = user;
    }

    @Override @NonNull
    public String updated_at() {
        return updated_at;
    }

    @Override @NonNull
    public User user() {
        return user;
    }

    @Override
    public String toString() {
        return "Interaction{updated_at=" + updated_at + ", user=" + user + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Matches any Interaction implementation, comparing through its accessors rather than
        // fields.
        if (o instanceof Interaction) {
            final Interaction that = (Interaction) o;
            return updated_at.equals(that.updated_at()) && user.equals(that.user());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the fields in order, multiplying by 1000003 and then XOR-ing in each field's hash,
        // so equal objects hash equally.
        int h = 1;
        h *= 1000003;
        h ^= updated_at.hashCode();
        h *= 1000003;
        h ^= user.hashCode();
        return h;
    }
}

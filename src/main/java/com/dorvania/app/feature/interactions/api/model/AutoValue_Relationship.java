/*
 * Immutable value holding a relationship's id and its from and to strings. The package-private
 * constructor requires every field to be non-null, and equality, hashing and printing all use all
 * three values.
 */
package com.dorvania.app.feature.interactions.api.model;

import android.support.annotation.NonNull;

/**
 * apt for Relationship.
 */
final class AutoValue_Relationship extends Relationship {
    private final String id;
    private final String from;
    private final String to;

    /**
     * A null in any argument throws NullPointerException naming that field. Checks run in
     * declaration order, so with both id and to null the message names id.
     */
    AutoValue_Relationship(@NonNull String id, @NonNull String from, @NonNull String to) {
        if (id == null) {
            throw new NullPointerException("Null id");
        }
        this.id = id;
        if (from == null) {
            throw new NullPointerException("Null from");
        }
        this.from = from;
        if (to == null) {
            throw new NullPointerException("Null to");
        }
        this.to = to;
    }

    @Override @NonNull
    public String id() {
        return id;
    }

    @Override @NonNull
    public String from() {
        return from;
    }

    @Override @NonNull
    public String to() {
        return to;
    }

    @Override
    public String toString() {
        return "Relationship{id=" + id + ", from=" + from + ", to=" + to + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Relationship) {
            final Relationship that = (Relationship) o;
            return id.equals(that.id()) && from.equals(that.from()) && to.equals(that.to());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and XORs in the next field's hash, in id, from, to
        // order, so swapping from and to usually changes the result.
        int h = 1;
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= from.hashCode();
        h *= 1000003;
        h ^= to.hashCode();
        return h;
    }
}

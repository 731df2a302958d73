/*
 * Immutable record of one user's shared location on an element: who shared it, where, and the
 * updated_at string. The shared-locations endpoint returns a list of these. Each record nests a
 * User and a Location, whose own equals and hashCode feed into this class's.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

final class AutoValue_SharedLocation extends SharedLocation {

    private final String updated_at;
    private final User user;
    private final Location location;

    /**
     * Checks updated_at, then user, then location for null; the first null found is reported by
     * name and no instance is created.
     */
    AutoValue_SharedLocation(
            String updated_at,
            User user,
            Location location) {
        if (updated_at == null) {
            throw new NullPointerException("Null updated_at");
        }
        this.updated_at = updated_at;
        if (user == null) {
            throw new NullPointerException("Null user");
        }
        this.user = user;
        if (location == null) {
            throw new NullPointerException("Null location");
        }
        this.location = location;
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

    @NonNull
    @Override
    public Location location() {
        return location;
    }

    @Override
    public String toString() {
        return "SharedLocation{"
                + "updated_at=" + updated_at
                + ", user=" + user
                + ", location=" + location
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SharedLocation) {
            SharedLocation that = (SharedLocation) o;
            // Relies on Location.equals, so coordinates match by bit pattern; two users at the
            // same point are still unequal because user is compared too.
            return (this.updated_at.equals(that.updated_at()))
                    && (this.user.equals(that.user()))
                    && (this.location.equals(that.location()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Seeded with 1 and stepped by 1000003 per field, so any change in the nested User or
        // Location hash carries into this one.
        int h = 1;
        h *= 1000003;
        h ^= this.updated_at.hashCode();
        h *= 1000003;
        h ^= this.user.hashCode();
        h *= 1000003;
        h ^= this.location.hashCode();
        return h;
    }

}

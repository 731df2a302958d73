/*
 * Immutable activity summary for one element: a list of per-option vote tallies plus two
 * LocationMetadata values, one for shared locations and one for check-ins. All three are required,
 * and equality compares them field by field in declaration order.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

import java.util.List;

final class AutoValue_Metadata extends Metadata {

    private final List<VoteMetadata> votes;
    private final LocationMetadata locations;
    private final LocationMetadata checkins;

    /**
     * Checks votes, then locations, then checkins for null; an empty votes list passes and is
     * stored as is.
     */
    AutoValue_Metadata(
            List<VoteMetadata> votes,
            LocationMetadata locations,
            LocationMetadata checkins) {
        if (votes == null) {
            throw new NullPointerException("Null votes");
        }
        // Keeps the caller's list reference without copying, so later changes to that list show
        // through votes() and alter equals and hashCode.
        this.votes = votes;
        if (locations == null) {
            throw new NullPointerException("Null locations");
        }
        this.locations = locations;
        if (checkins == null) {
            throw new NullPointerException("Null checkins");
        }
        this.checkins = checkins;
    }

    @NonNull
    @Override
    public List<VoteMetadata> votes() {
        return votes;
    }

    @NonNull
    @Override
    public LocationMetadata locations() {
        return locations;
    }

    @NonNull
    @Override
    public LocationMetadata checkins() {
        return checkins;
    }

    @Override
    public String toString() {
        return "Metadata{"
                + "votes=" + votes
                + ", locations=" + locations
                + ", checkins=" + checkins
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Metadata) {
            Metadata that = (Metadata) o;
            // List equality is order-sensitive, so the same tallies in a different order make two
            // Metadata unequal; two empty lists count as equal.
            return (this.votes.equals(that.votes()))
                    && (this.locations.equals(that.locations()))
                    && (this.checkins.equals(that.checkins()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // locations and checkins have the same type, so swapping their values changes the hash
        // only because each enters at a different multiplication step.
        int h = 1;
        h *= 1000003;
        h ^= this.votes.hashCode();
        h *= 1000003;
        h ^= this.locations.hashCode();
        h *= 1000003;
        h ^= this.checkins.hashCode();
        return h;
    }

}

/*
 * Immutable metadata for one element: its id, a nested Metadata summary and a voted_by_me string.
 * All three are required at construction, and equals, hashCode and toString cover exactly these
 * three.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

final class AutoValue_ElementMetadata extends ElementMetadata {

    private final String id;
    private final Metadata metadata;
    private final String voted_by_me;

    /**
     * Checks id, then metadata, then voted_by_me for null; the first null found is reported by
     * name.
     */
    AutoValue_ElementMetadata(
            String id,
            Metadata metadata,
            String voted_by_me) {
        if (id == null) {
            throw new NullPointerException("Null id");
        }
        this.id = id;
        if (metadata == null) {
            throw new NullPointerException("Null metadata");
        }
        this.metadata = metadata;
        if (voted_by_me == null) {
            throw new NullPointerException("Null voted_by_me");
        }
        this.voted_by_me = voted_by_me;
    }

    @NonNull
    @Override
    public String id() {
        return id;
    }

    @NonNull
    @Override
    public Metadata metadata() {
        return metadata;
    }

    /**
     * Stays protected, as in the parent; outside code reads it through
     * ElementMetadata.votedByMe().
     */
    @NonNull
    @Override
    protected String voted_by_me() {
        return voted_by_me;
    }

    @Override
    public String toString() {
        return "ElementMetadata{"
                + "id=" + id
                + ", metadata=" + metadata
                + ", voted_by_me=" + voted_by_me
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // voted_by_me is compared too, so two snapshots of the same element differ when only the
        // caller's vote changed.
        if (o instanceof ElementMetadata) {
            ElementMetadata that = (ElementMetadata) o;
            return (this.id.equals(that.id()))
                    && (this.metadata.equals(that.metadata()))
                    && (this.voted_by_me.equals(that.voted_by_me()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same multiply-by-1000003-then-XOR scheme as the other value classes; because
        // each field enters at a different step, the three hashes in another order give a
        // different result.
        int h = 1;
        h *= 1000003;
        h ^= this.id.hashCode();
        h *= 1000003;
        h ^= this.metadata.hashCode();
        h *= 1000003;
        h ^= this.voted_by_me.hashCode();
        return h;
    }

}

/*
 * Immutable summary of an element's location or check-in entries: an entry count and the
 * updated_at string. Metadata uses this type for both its locations and checkins fields.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

final class AutoValue_LocationMetadata extends LocationMetadata {

    private final String updated_at;
    private final int count;

    /**
     * Only updated_at is null-checked; count is a primitive, so any int, including zero or a
     * negative value, is stored unchanged.
     */
    AutoValue_LocationMetadata(
            String updated_at,
            int count) {
        if (updated_at == null) {
            throw new NullPointerException("Null updated_at");
        }
        this.updated_at = updated_at;
        this.count = count;
    }

    @NonNull
    @Override
    public String updated_at() {
        return updated_at;
    }

    @Override
    public int count() {
        return count;
    }

    @Override
    public String toString() {
        return "LocationMetadata{"
                + "updated_at=" + updated_at
                + ", count=" + count
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LocationMetadata) {
            LocationMetadata that = (LocationMetadata) o;
            // The string is compared first, and count is compared with == because it is a
            // primitive.
            return (this.updated_at.equals(that.updated_at()))
                    && (this.count == that.count());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.updated_at.hashCode();
        h *= 1000003;
        // count is XORed in as its own value, so with equal updated_at strings, counts 0 and 1
        // give hashes that differ only in the lowest bit.
        h ^= this.count;
        return h;
    }

}

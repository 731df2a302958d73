/*
 * Immutable tally for one radio option: the option string, its vote count and the updated_at
 * string. Metadata carries a list of these, and equality requires all three fields to match.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

final class AutoValue_VoteMetadata extends VoteMetadata {

    private final String updated_at;
    private final String option;
    private final int count;

    /**
     * updated_at is checked before option; count is not checked, so zero or negative tallies are
     * accepted.
     */
    AutoValue_VoteMetadata(
            String updated_at,
            String option,
            int count) {
        if (updated_at == null) {
            throw new NullPointerException("Null updated_at");
        }
        this.updated_at = updated_at;
        if (option == null) {
            throw new NullPointerException("Null option");
        }
        this.option = option;
        this.count = count;
    }

    @NonNull
    @Override
    public String updated_at() {
        return updated_at;
    }

    @NonNull
    @Override
    public String option() {
        return option;
    }

    @Override
    public int count() {
        return count;
    }

    @Override
    public String toString() {
        return "VoteMetadata{"
                + "updated_at=" + updated_at
                + ", option=" + option
                + ", count=" + count
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof VoteMetadata) {
            VoteMetadata that = (VoteMetadata) o;
            // A tally whose count changed is unequal even when the option and timestamp match, so
            // an old and a new snapshot can be told apart.
            return (this.updated_at.equals(that.updated_at()))
                    && (this.option.equals(that.option()))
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
        h ^= this.option.hashCode();
        h *= 1000003;
        // Final round: after the seed of 1, updated_at and option were each multiplied in by
        // 1000003 and XORed; count is XORed in as its raw value.
        h ^= this.count;
        return h;
    }

}

/*
 * Immutable value for a new-yubl event made of two non-null strings plus a boolean flag. The
 * constructor null-checks the strings in order and stores the flag as given. equals, hashCode and
 * toString combine all three values in the same order.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

final class AutoValue_YublNewEvent extends YublNewEvent {
    private final String yubl_id;
    private final String creator_id;
    /**
     * A primitive, so the constructor stores it without any check.
     */
    private final boolean has_call;

    /**
     * A null yubl_id throws before creator_id is even examined.
     */
    AutoValue_YublNewEvent(@NonNull final String yubl_id, @NonNull final String creator_id, final boolean has_call) {
        if (yubl_id == null) {
            throw new NullPointerException("Null yubl_id");
        }
        this.yubl_id = yubl_id;
        if (creator_id == null) {
            throw new NullPointerException("Null creator_id");
        }
        this.creator_id = creator_id;
        this.has_call = has_call;
    }

    @Override
    @NonNull
    public String yubl_id() {
        return this.yubl_id;
    }

    @Override
    @NonNull
    public String creator_id() {
        return this.creator_id;
    }

    @Override
    public boolean has_call() {
        return this.has_call;
    }

    public String toString() {
        return "YublNewEvent{"
                + "yubl_id=" + this.yubl_id() + ", "
                + "creator_id=" + this.creator_id() + ", "
                + "has_call=" + this.has_call()
                + "}";
    }

    /**
     * Events that differ only in has_call are unequal; the primitive flag is compared with !=
     * after both strings match.
     */
    public boolean equals(final Object o) {
        boolean result;
        if (o == this) {
            result = true;
        } else {
            if (!(o instanceof YublNewEvent)) {
                return false;
            }

            final YublNewEvent that = (YublNewEvent) o;
            if (!this.yubl_id().equals(that.yubl_id())) return false;
            else if (!this.creator_id().equals(that.creator_id())) return false;
            else if (this.has_call() != that.has_call()) return false;
            result = true;
        }

        return result;
    }

    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.yubl_id().hashCode();
        h *= 1000003;
        h ^= this.creator_id().hashCode();
        h *= 1000003;
        // True folds in as 1231 and false as 1237, the same values Boolean.hashCode uses, so
        // flipping has_call alone changes the hash.
        h ^= this.has_call() ? 1231 : 1237;
        return h;
    }
}

/*
 * Immutable value for a new-location event built from four non-null strings. The constructor
 * guards each one, and the protected accessors hand them back unchanged. equals, hashCode and
 * toString all walk the same four fields in declaration order, so hashCode stays consistent with
 * equals.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

final class AutoValue_SimpleLocationNewEvent extends SimpleLocationNewEvent {
    private final String yubl_id;
    private final String element_id;
    private final String user_id;
    private final String creator_id;

    /**
     * Fails fast with a NullPointerException whose message names the offending argument. Arguments
     * are checked in parameter order, so when several are null only the first is reported.
     */
    AutoValue_SimpleLocationNewEvent(@NonNull final String yubl_id, @NonNull final String element_id, @NonNull final String user_id, @NonNull final String creator_id) {
        if (yubl_id == null) {
            throw new NullPointerException("Null yubl_id");
        }
        this.yubl_id = yubl_id;
        if (element_id == null) {
            throw new NullPointerException("Null element_id");
        }
        this.element_id = element_id;
        if (user_id == null) {
            throw new NullPointerException("Null user_id");
        }
        this.user_id = user_id;
        if (creator_id == null) {
            throw new NullPointerException("Null creator_id");
        }
        this.creator_id = creator_id;
    }

    @Override
    @NonNull
    protected String yubl_id() {
        return this.yubl_id;
    }

    @Override
    @NonNull
    protected String element_id() {
        return this.element_id;
    }

    @Override
    @NonNull
    protected String user_id() {
        return this.user_id;
    }

    @Override
    @NonNull
    protected String creator_id() {
        return this.creator_id;
    }

    public String toString() {
        return "SimpleLocationNewEvent{"
                + "yubl_id=" + this.yubl_id() + ", "
                + "element_id=" + this.element_id() + ", "
                + "user_id=" + this.user_id() + ", "
                + "creator_id=" + this.creator_id()
                + "}";
    }

    /**
     * Identity short-circuits to true, and a null or an object that is not a
     * SimpleLocationNewEvent returns false. Otherwise all four strings must match by equals,
     * checked in order, stopping at the first mismatch.
     */
    public boolean equals(Object o) {
        boolean result;
        if (o == this) {
            result = true;
        } else {
            if (!(o instanceof SimpleLocationNewEvent)) {
                return false;
            }

            final SimpleLocationNewEvent that = (SimpleLocationNewEvent) o;
            if (!this.yubl_id().equals(that.yubl_id())) return false;
            else if (!this.element_id().equals(that.element_id())) return false;
            else if (!this.user_id().equals(that.user_id())) return false;
            else if (!this.creator_id().equals(that.creator_id())) return false;
            result = true;
        }

        return result;
    }

    /**
     * The hash mixes fields in the same order equals compares them. After the first step h is
     * 1000003 XOR the yubl_id hash; multiplication overflow just wraps.
     */
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.yubl_id().hashCode();
        h *= 1000003;
        h ^= this.element_id().hashCode();
        h *= 1000003;
        h ^= this.user_id().hashCode();
        h *= 1000003;
        h ^= this.creator_id().hashCode();
        return h;
    }
}

/*
 * Immutable value holding one non-null yubl_id for an undelete event. equals, hashCode and
 * toString depend only on that id.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

final class AutoValue_YublUndeleteEvent extends YublUndeleteEvent {
    private final String yubl_id;

    /**
     * Rejects null with NullPointerException, so equals and hashCode can call the id's methods
     * without a guard.
     */
    AutoValue_YublUndeleteEvent(@NonNull final String yubl_id) {
        if (yubl_id == null) {
            throw new NullPointerException("Null yubl_id");
        }
        this.yubl_id = yubl_id;
    }

    @Override
    @NonNull
    public String yubl_id() {
        return this.yubl_id;
    }

    public String toString() {
        return "YublUndeleteEvent{"
                + "yubl_id=" + this.yubl_id()
                + "}";
    }

    public boolean equals(final Object o) {
        boolean result;
        if (o == this) {
            result = true;
        } else {
            // Equality is by type and id alone: any YublUndeleteEvent with the same id matches,
            // and null returns false.
            if (!(o instanceof YublUndeleteEvent)) {
                return false;
            }

            final YublUndeleteEvent that = (YublUndeleteEvent) o;
            if (!this.yubl_id().equals(that.yubl_id())) return false;
            result = true;
        }

        return result;
    }

    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.yubl_id().hashCode();
        return h;
    }
}

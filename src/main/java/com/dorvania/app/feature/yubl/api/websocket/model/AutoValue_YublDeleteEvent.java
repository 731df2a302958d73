/*
 * Immutable value holding one non-null yubl_id for a delete event. The constructor rejects null,
 * and toString, equals and hashCode all depend on that id alone.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

final class AutoValue_YublDeleteEvent extends YublDeleteEvent {
    private final String yubl_id;

    /**
     * Throws NullPointerException on null, so yubl_id() never returns null.
     */
    AutoValue_YublDeleteEvent(@NonNull final String yubl_id) {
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
        return "YublDeleteEvent{"
                + "yubl_id=" + this.yubl_id()
                + "}";
    }

    public boolean equals(final Object o) {
        boolean result;
        if (o == this) {
            result = true;
        } else {
            if (!(o instanceof YublDeleteEvent)) {
                return false;
            }

            final YublDeleteEvent that = (YublDeleteEvent) o;
            if (!this.yubl_id().equals(that.yubl_id())) return false;
            result = true;
        }

        return result;
    }

    /**
     * With one field the hash is 1000003 XOR the id's hash. For an id of "a" (hash 97) that gives
     * 999970.
     */
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.yubl_id().hashCode();
        return h;
    }
}

/*
 * Immutable value for a sticker-interaction event carrying four required strings. The constructor
 * null-checks and stores them. equals, hashCode and toString derive only from those four strings,
 * read through the protected accessors in the same order.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

final class AutoValue_StickerInteractEvent extends StickerInteractEvent {
    private final String yubl_id;
    private final String element_id;
    private final String user_id;
    private final String creator_id;

    /**
     * Each null check runs before its assignment, so a null argument aborts construction with a
     * NullPointerException naming that field. Because of this, later equals and hashCode calls
     * need no null guards.
     */
    AutoValue_StickerInteractEvent(@NonNull final String yubl_id, @NonNull final String element_id, @NonNull final String user_id, @NonNull final String creator_id) {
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

    /**
     * Produces StickerInteractEvent{yubl_id=..., element_id=..., user_id=..., creator_id=...};
     * since nulls are rejected, the text "null" never appears for a field.
     */
    public String toString() {
        return "StickerInteractEvent{"
                + "yubl_id=" + this.yubl_id() + ", "
                + "element_id=" + this.element_id() + ", "
                + "user_id=" + this.user_id() + ", "
                + "creator_id=" + this.creator_id()
                + "}";
    }

    /**
     * Matches any StickerInteractEvent with equal strings in all four fields; null returns false
     * through the instanceof check.
     */
    public boolean equals(final Object o) {
        boolean result;
        if (o == this) {
            result = true;
        } else {
            if (!(o instanceof StickerInteractEvent)) {
                return false;
            }

            final StickerInteractEvent that = (StickerInteractEvent) o;
            if (!this.yubl_id().equals(that.yubl_id())) return false;
            else if (!this.element_id().equals(that.element_id())) return false;
            else if (!this.user_id().equals(that.user_id())) return false;
            else if (!this.creator_id().equals(that.creator_id())) return false;
            result = true;
        }

        return result;
    }

    /**
     * Repeats multiply-by-1000003 then XOR once per field, so changing any one string changes the
     * result in most cases; int overflow wraps.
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

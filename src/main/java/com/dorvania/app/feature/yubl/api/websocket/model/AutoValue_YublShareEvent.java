/*
 * Immutable value for a share event carrying yubl_id, channel, parent_id and user_id. The
 * accessors are public and return the stored strings unchanged. toString, equals and hashCode
 * visit the fields in declared order, which keeps hashCode consistent with equals.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

/**
 * Immutable event with four required strings.
 */
final class AutoValue_YublShareEvent extends YublShareEvent {
    /**
     * Final and set once in the constructor after its null check, so it is never null for a
     * constructed instance.
     */
    private final String yubl_id;
    private final String channel;
    private final String parent_id;
    private final String user_id;

    /**
     * Strings are null-checked in parameter order.
     */
    AutoValue_YublShareEvent(@NonNull final String yubl_id, @NonNull final String channel, @NonNull final String parent_id, @NonNull final String user_id) {
        // A null here throws before any later argument is looked at, so when several are null only
        // the first is reported.
        if (yubl_id == null) {
            throw new NullPointerException("Null yubl_id");
        }
        this.yubl_id = yubl_id;
        if (channel == null) {
            throw new NullPointerException("Null channel");
        }
        this.channel = channel;
        if (parent_id == null) {
            throw new NullPointerException("Null parent_id");
        }
        this.parent_id = parent_id;
        if (user_id == null) {
            throw new NullPointerException("Null user_id");
        }
        this.user_id = user_id;
    }

    @Override
    @NonNull
    public String yubl_id() {
        return this.yubl_id;
    }

    @Override
    @NonNull
    public String channel() {
        return this.channel;
    }

    @Override
    @NonNull
    public String parent_id() {
        return this.parent_id;
    }

    @Override
    @NonNull
    public String user_id() {
        return this.user_id;
    }

    /**
     * Lists fields in declaration order, for example YublShareEvent{yubl_id=x, channel=y,
     * parent_id=z, user_id=u}; "null" never appears because nulls are rejected at construction.
     */
    public String toString() {
        return "YublShareEvent{"
                + "yubl_id=" + this.yubl_id() + ", "
                + "channel=" + this.channel() + ", "
                + "parent_id=" + this.parent_id() + ", "
                + "user_id=" + this.user_id()
                + "}";
    }

    /**
     * Identity short-circuits to true, while a null or an object that is not a YublShareEvent
     * returns false before any field is read.
     */
    public boolean equals(final Object o) {
        boolean result;
        if (o == this) {
            result = true;
        } else {
            if (!(o instanceof YublShareEvent)) {
                return false;
            }

            final YublShareEvent that = (YublShareEvent) o;
            // All four fields must match, compared by equals.
            if (!this.yubl_id().equals(that.yubl_id())) return false;
            else if (!this.channel().equals(that.channel())) return false;
            else if (!this.parent_id().equals(that.parent_id())) return false;
            else if (!this.user_id().equals(that.user_id())) return false;
            result = true;
        }

        return result;
    }

    /**
     * Each string contributes its own hashCode, folded with a multiply by 1000003 in the order
     * equals uses.
     */
    public int hashCode() {
        // Multiplication overflows int and wraps as intended. After the first step h equals
        // 1000003 XOR the yubl_id hash, and each later field is mixed in the same way.
        int h = 1;
        h *= 1000003;
        h ^= this.yubl_id().hashCode();
        h *= 1000003;
        h ^= this.channel().hashCode();
        h *= 1000003;
        h ^= this.parent_id().hashCode();
        h *= 1000003;
        h ^= this.user_id().hashCode();
        return h;
    }
}

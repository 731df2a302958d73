/*
 * Immutable close-event value holding an int code and a non-null reason, both fixed at
 * construction. equals matches any WebSocketCloseEvent with the same code and an equal reason.
 * hashCode folds both fields in with the multiplier 1000003, so equal events hash alike.
 */
package com.dorvania.app.rx;

import android.support.annotation.NonNull;

final class AutoValue_WebSocketCloseEvent extends WebSocketCloseEvent {

    private final int code;
    private final String reason;

    AutoValue_WebSocketCloseEvent(
            int code,
            String reason) {
        this.code = code;
        if (reason == null) {
            // Rejecting null here lets equals and hashCode call reason's methods without null
            // checks.
            throw new NullPointerException("Null reason");
        }
        this.reason = reason;
    }

    @Override
    public int code() {
        return code;
    }

    @NonNull
    @Override
    public String reason() {
        return reason;
    }

    @Override
    public String toString() {
        return "WebSocketCloseEvent{"
                + "code=" + code
                + ", reason=" + reason
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof WebSocketCloseEvent) {
            WebSocketCloseEvent that = (WebSocketCloseEvent) o;
            // Compares through the other object's accessors, so any WebSocketCloseEvent subclass
            // can match, not only this class.
            return (this.code == that.code())
                    && (this.reason.equals(that.reason()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.code;
        h *= 1000003;
        h ^= this.reason.hashCode();
        return h;
    }

}

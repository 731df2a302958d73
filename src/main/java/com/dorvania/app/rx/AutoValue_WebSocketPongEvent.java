/*
 * Immutable pong-event value with an optional okio Buffer payload. Unlike the other event values,
 * a null payload is accepted. equals treats two null payloads as equal, and otherwise defers to
 * Buffer.equals. hashCode uses 0 for a null payload.
 */
package com.dorvania.app.rx;

import android.support.annotation.Nullable;

import okio.Buffer;

final class AutoValue_WebSocketPongEvent extends WebSocketPongEvent {

    private final Buffer payload;

    AutoValue_WebSocketPongEvent(
            @Nullable Buffer payload) {
        this.payload = payload;
    }

    @Nullable
    @Override
    public Buffer payload() {
        return payload;
    }

    @Override
    public String toString() {
        return "WebSocketPongEvent{"
                + "payload=" + payload
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof WebSocketPongEvent) {
            WebSocketPongEvent that = (WebSocketPongEvent) o;
            // The null test must come first, because this.payload may be null.
            return (this.payload == null ? that.payload() == null : this.payload.equals(that.payload()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= (payload == null) ? 0 : this.payload.hashCode();
        return h;
    }

}

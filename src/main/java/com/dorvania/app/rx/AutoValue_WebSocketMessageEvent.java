/*
 * Immutable message-event value wrapping one non-null string, which is checked at construction.
 * equals matches any WebSocketMessageEvent whose message is an equal string. hashCode is 1000003
 * XOR the string's hash, so equal events hash alike.
 */
package com.dorvania.app.rx;

import android.support.annotation.NonNull;

final class AutoValue_WebSocketMessageEvent extends WebSocketMessageEvent {

    private final String message;

    AutoValue_WebSocketMessageEvent(
            String message) {
        if (message == null) {
            throw new NullPointerException("Null message");
        }
        this.message = message;
    }

    @NonNull
    @Override
    public String message() {
        return message;
    }

    @Override
    public String toString() {
        return "WebSocketMessageEvent{"
                + "message=" + message
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof WebSocketMessageEvent) {
            WebSocketMessageEvent that = (WebSocketMessageEvent) o;
            // message was checked non-null in the constructor, so only that.message() can be null
            // here, and equals then returns false.
            return (this.message.equals(that.message()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.message.hashCode();
        return h;
    }

}

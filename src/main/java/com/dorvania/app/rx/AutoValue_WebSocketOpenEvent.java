/*
 * Immutable open-event value pairing a WebSocket with a Response, both required non-null. equals
 * and hashCode defer to those two objects' own equals and hashCode. Two events therefore match
 * only when both parts compare equal under those types' rules. toString prints both parts through
 * their own toString.
 */
package com.dorvania.app.rx;

import android.support.annotation.NonNull;

import okhttp3.Response;
import okhttp3.ws.WebSocket;

final class AutoValue_WebSocketOpenEvent extends WebSocketOpenEvent {

    private final WebSocket webSocket;
    private final Response response;

    AutoValue_WebSocketOpenEvent(
            WebSocket webSocket,
            Response response) {
        // Checks run in field order, so when both arguments are null the exception names
        // webSocket.
        if (webSocket == null) {
            throw new NullPointerException("Null webSocket");
        }
        this.webSocket = webSocket;
        if (response == null) {
            throw new NullPointerException("Null response");
        }
        this.response = response;
    }

    @NonNull
    @Override
    public WebSocket webSocket() {
        return webSocket;
    }

    @NonNull
    @Override
    public Response response() {
        return response;
    }

    @Override
    public String toString() {
        return "WebSocketOpenEvent{"
                + "webSocket=" + webSocket
                + ", response=" + response
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof WebSocketOpenEvent) {
            WebSocketOpenEvent that = (WebSocketOpenEvent) o;
            // Both fields are non-null, so calling equals on them cannot throw.
            return (this.webSocket.equals(that.webSocket()))
                    && (this.response.equals(that.response()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.webSocket.hashCode();
        h *= 1000003;
        h ^= this.response.hashCode();
        return h;
    }

}

package com.dorvania.app.rx;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;

import okhttp3.Response;
import okhttp3.ws.WebSocket;

/**
 * The web socket has been opened: you can now receive/send messages.
 */
@AutoValue
public abstract class WebSocketOpenEvent extends WebSocketEvent {
    WebSocketOpenEvent() {
        super(TYPE_OPEN);
    }

    /**
     * The socket can be used to send messages. It is the same socket that is closed when the
     * subscription is unsubscribed.
     */
    @NonNull
    static WebSocketOpenEvent newInstance(@NonNull WebSocket webSocket, @NonNull Response response) {
        return new AutoValue_WebSocketOpenEvent(webSocket, response);
    }

    /**
     * The connected web socket.
     */
    @NonNull
    public abstract WebSocket webSocket();

    /**
     * The response that triggered the open.
     */
    @NonNull
    public abstract Response response();
}

package com.dorvania.app.rx;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;

/**
 * The web socket has been closed.
 */
@AutoValue
public abstract class WebSocketCloseEvent extends WebSocketEvent {
    /**
     * Only the generated AutoValue subclass calls this, and it fixes the type to TYPE_CLOSE.
     */
    WebSocketCloseEvent() {
        super(TYPE_CLOSE);
    }

    /**
     * Built from the code and reason passed to onClose.
     */
    @NonNull
    static WebSocketCloseEvent newInstance(int code, @NonNull String reason) {
        return new AutoValue_WebSocketCloseEvent(code, reason);
    }

    /**
     * The close message code.
     *
     * @see WebSocket#close(int, String)
     */
    public abstract int code();

    /**
     * The close message reason.
     *
     * @see WebSocket#close(int, String)
     */
    @NonNull
    public abstract String reason();
}

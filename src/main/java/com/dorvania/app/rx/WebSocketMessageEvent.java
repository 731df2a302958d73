/*
 * A text-message event holding the received string. The constructor fixes its type to
 * TYPE_MESSAGE, and newInstance builds the AutoValue implementation.
 */
package com.dorvania.app.rx;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;

/**
 * The web socket received a text message:
 */
@AutoValue
public abstract class WebSocketMessageEvent extends WebSocketEvent {
    WebSocketMessageEvent() {
        super(TYPE_MESSAGE);
    }

    @NonNull
    static WebSocketMessageEvent newInstance(@NonNull String message) {
        return new AutoValue_WebSocketMessageEvent(message);
    }

    /**
     * The received message.
     */
    @NonNull
    public abstract String message();
}

/*
 * A pong event carrying the payload buffer that arrived with the pong. The constructor fixes its
 * type to TYPE_PONG, and newInstance builds the AutoValue implementation.
 */
package com.dorvania.app.rx;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

import okio.Buffer;

/**
 * The web socket received a pong message:
 */
@AutoValue
public abstract class WebSocketPongEvent extends WebSocketEvent {
    WebSocketPongEvent() {
        super(TYPE_PONG);
    }

    @NonNull
    static WebSocketPongEvent newInstance(@NonNull Buffer payload) {
        return new AutoValue_WebSocketPongEvent(payload);
    }

    /**
     * The received payload.
     */
    @Nullable
    public abstract Buffer payload();
}

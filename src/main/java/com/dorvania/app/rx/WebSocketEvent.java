/*
 * Base type for the four web socket events. Each subclass passes its own TYPE_ constant, so
 * callers can switch on type() instead of checking instanceof.
 */
package com.dorvania.app.rx;

import android.support.annotation.IntDef;

public abstract class WebSocketEvent {

    /**
     * @see WebSocketOpenEvent
     */
    public static final int TYPE_OPEN = 0;

    /**
     * @see WebSocketCloseEvent
     */
    public static final int TYPE_CLOSE = 1;

    /**
     * @see WebSocketMessageEvent
     */
    public static final int TYPE_MESSAGE = 2;

    /**
     * @see WebSocketPongEvent
     */
    public static final int TYPE_PONG = 3;

    @WebSocketEvent.WebSocketType
    public final int type;

    WebSocketEvent(@WebSocketType int type) {
        this.type = type;
    }

    /**
     * @return the type of the event.
     */
    @WebSocketType
    public final int type() {
        return type;
    }

    /**
     * Lint uses this to limit annotated ints to the four TYPE_ values.
     */
    @IntDef({TYPE_OPEN, TYPE_CLOSE, TYPE_MESSAGE, TYPE_PONG})
    public @interface WebSocketType {
    }
}

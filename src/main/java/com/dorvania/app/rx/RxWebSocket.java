package com.dorvania.app.rx;

import android.support.annotation.NonNull;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Static entry point only. The constructor throws, so even reflective instantiation fails.
 */
public final class RxWebSocket {
    private RxWebSocket() {
        throw new AssertionError("No instances.");
    }

    /**
     * Creates a new web socket connection for {@code request}.
     * <p>
     * You need to have the {@code android.permission.INTERNET} permission:
     * <pre><code>RxWebSocket.create(client, request);</code></pre>
     *
     * @return an observable that emits the following events:
     * <li>A {@link WebSocketOpenEvent} object when the web socket handshake is OK.</li>
     * <li>A {@link WebSocketCloseEvent} object when a close message has been received.</li>
     * <li>A {@link WebSocketMessageEvent} object when a text message has been received.</li>
     * <li>A {@link WebSocketPongEvent} object when a pong message has been received.</li>
     */
    @NonNull
    public static Observable<WebSocketEvent> create(@NonNull OkHttpClient client,
                                                    @NonNull Request request) {
        // Each subscription builds and enqueues its own call, so two subscribers open two
        // connections. subscribeOn moves that setup onto the io scheduler.
        return Observable.create(new WebSocketCreateOnSubscribe(client, request))
                .subscribeOn(Schedulers.io());
    }
}

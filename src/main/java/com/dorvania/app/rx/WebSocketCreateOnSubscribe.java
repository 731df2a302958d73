/*
 * Opens one OkHttp web socket per subscription and relays its callbacks as WebSocketEvent objects.
 * The stream is an open event, then message and pong events, and it ends with a close event plus
 * completion, or with an error on failure. The listener and the teardown share an atomic reference
 * to the open socket. Unsubscribing cancels the call and closes that socket on an io worker, at
 * most once.
 */
package com.dorvania.app.rx;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketCall;
import okhttp3.ws.WebSocketListener;

import okio.Buffer;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

final class WebSocketCreateOnSubscribe implements Observable.OnSubscribe<WebSocketEvent> {
    private final OkHttpClient okHttpClient;
    private final Request request;

    WebSocketCreateOnSubscribe(@NonNull OkHttpClient okHttpClient,
                               @NonNull Request request) {
        this.okHttpClient = okHttpClient;
        this.request = request;
    }

    @Override
    public void call(Subscriber<? super WebSocketEvent> subscriber) {
        // onOpen sets this, and onFailure, onClose and the teardown clear it; null means there is
        // no socket to close.
        AtomicReference<WebSocket> webSocketAtomicReference = new AtomicReference<>();
        // A new call is made on each subscribe, so every subscriber gets its own connection.
        WebSocketCall webSocketCall = WebSocketCall.create(okHttpClient, request);
        WebSocketListener webSocketListener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocketAtomicReference.set(webSocket);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(WebSocketOpenEvent.newInstance(webSocket, response));
                }
            }

            @Override
            public void onFailure(IOException e, Response response) {
                webSocketAtomicReference.set(null);
                if (!subscriber.isUnsubscribed()) {
                    // The error carries both the IOException and the response, and it ends the
                    // stream.
                    subscriber.onError(new WebSocketException(e, response));
                }
            }

            @Override
            public void onMessage(ResponseBody message) throws IOException {
                try {
                    if (!subscriber.isUnsubscribed()) {
                        // This reads the whole body; if the subscriber has gone, the body is
                        // closed without being read.
                        String string = message.string();
                        subscriber.onNext(WebSocketMessageEvent.newInstance(string));
                    }
                } finally {
                    // The body is closed even if reading it or onNext throws.
                    message.close();
                }
            }

            @Override
            public void onPong(Buffer payload) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(WebSocketPongEvent.newInstance(payload));
                }
            }

            @Override
            public void onClose(int code, String reason) {
                webSocketAtomicReference.set(null);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(WebSocketCloseEvent.newInstance(code, reason));
                    subscriber.onCompleted();
                }
            }
        };

        webSocketCall.enqueue(webSocketListener);

        subscriber.add(new Subscription() {
            private final AtomicBoolean unsubscribed = new AtomicBoolean();

            @Override
            public void unsubscribe() {
                // Only the first of any repeated unsubscribe calls schedules a teardown.
                if (unsubscribed.compareAndSet(false, true)) {
                    // Teardown runs on an io worker, so the caller's thread never blocks on
                    // network I/O. The worker is released once the teardown has run.
                    Scheduler.Worker worker = Schedulers.io().createWorker();
                    worker.schedule(() -> {
                        webSocketCall.cancel();
                        // Taking and clearing the socket in one step keeps a socket that onClose
                        // or onFailure already cleared from being closed again.
                        WebSocket webSocket = webSocketAtomicReference.getAndSet(null);
                        if (webSocket != null) {
                            try {
                                // 1000 is the normal-closure code; an IOException from closing is
                                // ignored because nothing remains to report it to.
                                webSocket.close(1000, "Disconnect");
                            } catch (IOException ignored) {
                            }
                        }
                        worker.unsubscribe();
                    });
                }
            }

            @Override
            public boolean isUnsubscribed() {
                return unsubscribed.get();
            }
        });
    }
}

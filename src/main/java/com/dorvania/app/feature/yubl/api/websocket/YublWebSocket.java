/*
 * Opens a web socket to the host, authenticates with an access token, keeps the link alive with
 * periodic pings and exposes decoded events as one shared Observable. Each raw socket event is
 * first forwarded to the older EventDispatcher if it is a message, and is then flatMapped. An open
 * event sends the token and starts pinging. The first message after opening is dropped, and later
 * messages are parsed by Gson into Event. When the last subscriber leaves, share() unsubscribes
 * upstream, and stop() clears the ping workers.
 */
package com.dorvania.app.feature.yubl.api.websocket;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorvania.app.feature.yubl.api.websocket.model.Event;
import com.dorvania.app.feature.yubl.api.websocket.model.YublEventDeserializer;
import com.dorvania.app.network.AccessTokenInterceptor;
import com.dorvania.app.network.Host;
import com.dorvania.app.rx.RxWebSocket;
import com.dorvania.app.rx.WebSocketEvent;
import com.dorvania.app.rx.WebSocketMessageEvent;
import com.dorvania.app.rx.WebSocketOpenEvent;
import com.dorvania.model.internal.websocket.EventDispatcher;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ws.WebSocket;

import okio.Buffer;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class YublWebSocket {

    /**
     * Used as both the initial delay and the period of the ping schedule.
     */
    private static final int PING_DELAY_IN_SECONDS = 5;

    /**
     * Collects the ping workers that start() creates so that stop() can end them.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final Observable<Event> eventObservable;

    public YublWebSocket(@NonNull Host host, @NonNull AccessTokenInterceptor accessTokenInterceptor) {
        // region Instantiation

        OkHttpClient okHttpClient = new OkHttpClient();
        // Registering the deserializer routes every fromJson call for Event through
        // YublEventDeserializer.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Event.class, new YublEventDeserializer())
                .create();

        Request request = new Request.Builder()
                .url(host.getWebSocketAddress())
                .build();

        // endregion

        eventObservable = RxWebSocket
                .create(okHttpClient, request)
                .doOnNext(dispatchEventToOldCode())
                .flatMap(handleWebSocketEvent(gson, accessTokenInterceptor))
                .doOnUnsubscribe(() -> this.stop())
                .share();
    }

    /**
     * Returns the same shared Observable on every call, so all callers use one upstream
     * subscription while any of them is subscribed.
     */
    @NonNull
    public Observable<Event> webSocketEventObservable() {
        return eventObservable;
    }

    /**
     * Forwards message events to the old web socket event dispatcher.
     */
    @NonNull
    private Action1<WebSocketEvent> dispatchEventToOldCode() {
        // One dispatcher is created per call and captured by the returned action.
        EventDispatcher eventDispatcher = new EventDispatcher();

        return event -> {
            // 2: message event
            if (event.type() == 2) {
                // Unlike handleWebSocketEvent, this also forwards the first message after opening.
                eventDispatcher.dispatch(((WebSocketMessageEvent) event).message());
            }
        };
    }

    @NonNull
    private Func1<WebSocketEvent, Observable<? extends Event>> handleWebSocketEvent(
            @NonNull final Gson gson, @NonNull final AccessTokenInterceptor accessTokenInterceptor) {

        // A mutable holder is needed because a lambda can only capture effectively final locals.
        class WrappedBoolean {
            boolean value;
        }
        // Shared by every event passing through the returned function. For example, the sequence
        // open, A, B emits only B, and a second open re-arms the skip.
        final WrappedBoolean firstMessageEvent = new WrappedBoolean();

        return event -> {

            Observable<Event> observable;

            switch (event.type()) {
                case 0: // open event
                    WebSocket webSocket = ((WebSocketOpenEvent) event).webSocket();
                    // Sends the token and schedules pings before arming the skip, so the next
                    // message is dropped.
                    start(webSocket, accessTokenInterceptor);
                    firstMessageEvent.value = true;
                    observable = Observable.empty();
                    break;
                case 2: // message event
                    if (firstMessageEvent.value) {
                        // The first message after opening is skipped
                        firstMessageEvent.value = false;
                        observable = Observable.empty();
                    } else {
                        WebSocketMessageEvent messageEvent = (WebSocketMessageEvent) event;
                        String message = messageEvent.message();

                        // If parsing throws, flatMap turns the exception into an error on the
                        // stream.
                        Event yublEvent = gson.fromJson(message, Event.class);
                        observable = Observable.just(yublEvent);
                    }
                    break;
                default:
                    // For now, any other event is ignored
                    observable = Observable.empty();
                    break;
            }

            return observable;
        };
    }

    /**
     * Runs on every open event, so each reopen adds another ping worker until stop() clears them.
     */
    private void start(@NonNull final WebSocket webSocket, @NonNull final AccessTokenInterceptor accessTokenInterceptor) {

        try {
            //Retrieve a valid access token for socket connection.
            String sendStringData = accessTokenInterceptor.getAccessToken();
            // The IllegalStateException is not caught by the IOException handler, so it escapes
            // start() and the flatMap.
            if (sendStringData == null)
                throw new IllegalStateException("Access token is null");

            webSocket.sendMessage(RequestBody.create(WebSocket.TEXT, sendStringData));
        } catch (IOException e) {
            // A failed send is only logged, and pinging is still scheduled below.
            e.printStackTrace();
        }

        // A single empty buffer is reused as the payload for every ping.
        Buffer pingBuffer = new Buffer();
        Scheduler.Worker pingWorker = Schedulers.io().createWorker();
        subscriptions.add(pingWorker);
        // Runs on the io scheduler, with the first ping after 5 seconds and then one every 5
        // seconds.
        pingWorker.schedulePeriodically(() -> {
            try {
                webSocket.sendPing(pingBuffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, PING_DELAY_IN_SECONDS, PING_DELAY_IN_SECONDS, TimeUnit.SECONDS);
    }

    final void stop() {
        // clear() releases the ping workers but leaves the composite usable, so a later start()
        // can add new ones.
        subscriptions.clear();
    }
}

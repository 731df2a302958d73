/*
 * Keeps a WebSocket to the configured address open while the service runs, sending the access
 * token from the start intent as the first frame and handing every text frame to an
 * EventDispatcher. A main-looper Handler runs a keep-alive task that pings an open socket or
 * reconnects a closed one, reposting itself while the network is up. A connectivity receiver
 * restarts that task when the network returns. The socket field, the connect flag and the
 * destroyed flag are shared by the callbacks, the keep-alive task and the lifecycle methods; once
 * destroyed, late connections are closed and callbacks do nothing.
 */
package com.dorvania.model.internal.websocket;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.model.Configuration;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.callback.WritableCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

public class WebSocketService extends Service {
    private static final boolean DEBUG = false;
    private static final String TAG = WebSocketService.class.getSimpleName();

    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    private WebSocket webSocket;
    /**
     * Set when a connect starts and cleared in the connect callback, so isDisconnected does not
     * allow a second connect while one is pending.
     */
    private boolean webSocketConnectInProgress;
    private String accessToken;
    /**
     * Set on create and by the connectivity receiver; the keep-alive task stops reposting itself
     * while it is false.
     */
    private boolean isNetworkConnected;
    private boolean destroyed = false;
    private EventDispatcher eventDispatcher;

    private WebSocketCallbacks webSocketCallbacks;
    private Handler handler;

    private final Runnable webSocketPingRunnable = new Runnable() {
        @Override
        public void run() {
            if (isWebSocketConnected()) {
                log(TAG, "Ping web socket");
                try {
                    webSocket.ping("");
                } catch (Exception e) {
                    Log.e(TAG, "Exception pinging web socket", e);
                }
            } else if (!webSocketConnectInProgress) {
                log(TAG, "Web socket disconnected, reconnecting...");
                startWebSocket();
            }

            // When the network is down the repost chain ends here, and the receiver starts it
            // again once the network is back.
            if (isNetworkConnected) {
                // Removing any pending copy first keeps a single scheduled run, even when
                // scheduleSocketKeepAlivePing posts again.
                handler.removeCallbacks(this);
                handler.postDelayed(this, Configuration.WEB_SOCKET_PING_FREQUENCY_MILLIS);
            }
        }
    };

    private final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isNetworkConnected = isNetworkConnected();

            if (isNetworkConnected) {
                scheduleSocketKeepAlivePing();
            }
        }
    };
    /**
     * Holds the first text frame of the current connection, which the close callback checks.
     */
    private String lastServerMsg = "";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        webSocketCallbacks = new WebSocketCallbacks();
        // The main looper makes every keep-alive run and repost happen on the main thread.
        handler = new Handler(Looper.getMainLooper());

        eventDispatcher = new EventDispatcher();

        isNetworkConnected = isNetworkConnected();

        registerNetworkStateReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The token is replaced on every start but only sent on the next connection; a socket
            // already open keeps the token it sent.
            accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN);

            if (isDisconnected()) {
                startWebSocket();
            }

            scheduleSocketKeepAlivePing();
        }

        // If the system kills the service, it restarts it with the last intent, so the token is
        // delivered again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set before closing so callbacks from the closing socket, and any connect still pending,
        // see the service as destroyed.
        destroyed = true;

        stopWebSocket();

        unregisterReceiver(networkStateReceiver);
        handler.removeCallbacks(webSocketPingRunnable);
    }

    /**
     * Synchronized with stopWebSocket; the isDisconnected check returns early when a socket is
     * open or a connect is pending.
     */
    private synchronized void startWebSocket() {
        if (!isDisconnected()) {
            return;
        }
        log(TAG, "Opening web socket...");
        webSocketConnectInProgress = true;
        AsyncHttpClient.getDefaultInstance().websocket(Configuration.getWebSocketAddress(this),
                Configuration.getWebSocketProtocol(), webSocketCallbacks);
    }

    private synchronized void stopWebSocket() {
        log(TAG, "Closing web socket...");
        if (webSocket != null) {
            try {
                webSocket.close();
                log(TAG, "Web socket closed.");
            } catch (Exception e) {
                Log.e(TAG, "Exception closing web socket", e);
            }
            // Clearing the field makes isDisconnected true, so the next keep-alive run can
            // reconnect.
            webSocket = null;
        }
    }

    private void registerNetworkStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Only broadcasters holding ACCESS_NETWORK_STATE can deliver to this receiver.
        registerReceiver(networkStateReceiver, filter, Manifest.permission.ACCESS_NETWORK_STATE, null);
    }

    private boolean isWebSocketConnected() {
        return webSocket != null && webSocket.isOpen();
    }

    private boolean isDisconnected() {
        return !webSocketConnectInProgress && !isWebSocketConnected();
    }

    private void scheduleSocketKeepAlivePing() {
        handler.post(webSocketPingRunnable);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as up.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private static void log(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    /**
     * One object serves as every callback of the socket, so each handler reads and writes the
     * service's shared fields directly.
     */
    private final class WebSocketCallbacks
            implements AsyncHttpClient.WebSocketConnectCallback, WebSocket.StringCallback,
            DataCallback, WebSocket.PongCallback, CompletedCallback, WritableCallback {

        @Override
        public void onCompleted(Exception ex, WebSocket webSocket) {
            if (!destroyed) {
                // The field is set even when the connect failed and the socket is null, which
                // clears the pending flag and leaves the service disconnected so the keep-alive
                // task retries.
                WebSocketService.this.webSocket = webSocket;
                WebSocketService.this.webSocketConnectInProgress = false;

                if (webSocket != null) {
                    webSocket.setStringCallback(this);
                    webSocket.setDataCallback(this);
                    webSocket.setPongCallback(this);
                    webSocket.setClosedCallback(this);
                    webSocket.setEndCallback(this);
                    webSocket.setWriteableCallback(this);

                    // The token is the first frame sent. The server's reply to it is kept in
                    // lastServerMsg for the 401 check on close.
                    lastServerMsg = "";
                    webSocket.send(accessToken);
                }
            } else if (webSocket != null) {
                webSocket.close();
            }
        }

        @Override
        public void onDataAvailable(DataEmitter emitter, ByteBufferList byteBufferList) {
            if (!destroyed) {
                // Binary frames are not used; their buffers are only recycled.
                byteBufferList.recycle();
            }
        }

        @Override
        public void onWriteable() {
        }

        @Override
        public void onPongReceived(String s) {
        }

        @Override
        public void onCompleted(Exception ex) {
            if (destroyed) return;
            // A 401 from the server means the token was rejected, so stop reconnecting
            if (!TextUtils.isEmpty(lastServerMsg) && lastServerMsg.contains("401")) {
                log(TAG, "Stopping web sockets");
                lastServerMsg = "";
                handler.removeCallbacks(webSocketPingRunnable);
            } else {
                // Reconnects right away unless a connect is already pending or a socket is open.
                if (isDisconnected()) {
                    startWebSocket();
                }
            }
        }

        @Override
        public void onStringAvailable(String s) {
            if (!destroyed) {
                // The first text frame, the reply to the token, is kept so the close handler can
                // look for a 401 in it. Later events may hold those digits in an id.
                if (TextUtils.isEmpty(lastServerMsg)) {
                    lastServerMsg = s;
                }
                eventDispatcher.dispatch(s);
            }
        }
    }
}

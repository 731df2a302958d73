package com.dorvania.stubserver;

// Stand-in for the app's back end: its websocket. The app opens it, sends its access token as the
// first text frame, and ignores the first message it gets back, so the token is answered with
// {"status":"ok"} (or {"status":"401"} and a close for an unknown token). After that each socket
// gets {"event_type":...,"metadata":{...}} frames for the state changes of its user, and only of
// the types the app knows.

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketListener;
import okio.Buffer;

public class StubWebSocket {

    static final Set<String> EVENT_TYPES = new HashSet<>(Arrays.asList(
            "yubl/new", "yubl/delete", "yubl/undelete", "yubl/share",
            "conversation/new", "conversation/share", "conversation/leave", "conversation/update", "conversation/add",
            "element/sticker/interact", "element/location_simple/new", "element/location_simple/delete",
            "element/location_multiple/new", "element/location_multiple/delete", "element/radio/new", "element/radio/delete",
            "user/followers/new", "user/followers/request", "user/followers/approve", "user/logout", "user/generic"));

    /** Open sockets and the user each authenticated as (absent until the token arrives). */
    private final Map<WebSocket, String> sockets = new ConcurrentHashMap<>();
    private StubState state;

    void setState(StubState state) {
        this.state = state;
    }

    /** A listener for one upgraded connection. */
    WebSocketListener newListener() {
        return new WebSocketListener() {
            private WebSocket socket;

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                socket = webSocket;
            }

            @Override
            public void onMessage(ResponseBody message) throws IOException {
                String text = message.string();
                if (sockets.containsKey(socket)) {
                    return;
                }
                String userId = state.userForToken(text.trim());
                JsonObject reply = new JsonObject();
                reply.addProperty("status", userId == null ? "401" : "ok");
                write(socket, reply.toString());
                if (userId == null) {
                    socket.close(1008, "Unauthorized");
                } else {
                    sockets.put(socket, userId);
                }
            }

            @Override
            public void onPong(Buffer payload) {
            }

            @Override
            public void onClose(int code, String reason) {
                sockets.remove(socket);
            }

            @Override
            public void onFailure(IOException e, Response response) {
                if (socket != null) {
                    sockets.remove(socket);
                }
            }
        };
    }

    /** Sends one event to every open socket of the given users. */
    void send(Set<String> userIds, String type, JsonObject metadata) {
        if (!EVENT_TYPES.contains(type)) {
            throw new IllegalArgumentException("Unknown event type " + type);
        }
        JsonObject event = new JsonObject();
        event.addProperty("event_type", type);
        event.add("metadata", metadata);
        String text = event.toString();
        for (Map.Entry<WebSocket, String> entry : sockets.entrySet()) {
            if (userIds.contains(entry.getValue())) {
                try {
                    write(entry.getKey(), text);
                } catch (IOException e) {
                    sockets.remove(entry.getKey());
                }
            }
        }
    }

    /** Number of sockets authenticated as this user. */
    public int openSockets(String userId) {
        int n = 0;
        for (String id : sockets.values()) {
            if (id.equals(userId)) n++;
        }
        return n;
    }

    void closeAll() {
        for (WebSocket socket : sockets.keySet()) {
            try {
                socket.close(1001, "Server stopping");
            } catch (IOException | IllegalStateException ignored) {
            }
        }
        sockets.clear();
    }

    private static void write(WebSocket socket, String text) throws IOException {
        synchronized (socket) {
            socket.sendMessage(RequestBody.create(WebSocket.TEXT, text));
        }
    }
}

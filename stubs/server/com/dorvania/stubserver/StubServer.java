package com.dorvania.stubserver;

// Stand-in for the app's back end: starts the API server, websocket and file stores on
// 127.0.0.1 only. In a test: new StubServer().start(0), point the app at getUrl() with the system
// property yubl.server, and read state through getState(). Alone:
//   java -cp <test classpath> com.dorvania.stubserver.StubServer <port>
// prints the base URL and serves until killed.

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

public class StubServer {

    /** Kept so the level holds: MockWebServer logs every request at INFO, which would bury the SMS codes. */
    private static final Logger MOCK_WEB_SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final StubWebSocket sockets = new StubWebSocket();
    private final StubState state = new StubState(sockets);
    private final StubDispatcher dispatcher = new StubDispatcher(state, sockets);
    private final MockWebServer server = new MockWebServer();

    public StubServer() {
        MOCK_WEB_SERVER_LOG.setLevel(Level.WARNING);
        sockets.setState(state);
        server.setDispatcher(dispatcher);
    }

    /** Port 0 picks a free port. */
    public StubServer start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
        state.setBaseUrl(getUrl());
        return this;
    }

    public void shutdown() throws IOException {
        sockets.closeAll();
        server.shutdown();
    }

    /** The base URL, e.g. "http://127.0.0.1:8080", without a trailing slash; the value for yubl.server. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public StubState getState() {
        return state;
    }

    public StubWebSocket getSockets() {
        return sockets;
    }

    /** The last SMS code sent to this user (activation or password reset). */
    public String getSmsCode(String username) {
        return state.smsCode(state.userId(username));
    }

    /** Push bundles ("id", "data") built for one device token, oldest first. */
    public List<Map<String, String>> getPushes(String deviceToken) {
        return state.pushesFor(deviceToken);
    }

    /** Answers 423 (force upgrade) to apps whose user agent names an older version; null turns it off. */
    public void setMinimumAppVersion(String version) {
        dispatcher.minimumAppVersion = version;
    }

    public static void main(String[] args) throws IOException {
        StubServer stubServer = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub server listening on " + stubServer.getUrl());
        System.out.println("Start the app with -Dyubl.server=" + stubServer.getUrl());
    }
}

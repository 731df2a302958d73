package com.dorvania;

import com.dorvania.stubserver.StubServer;

import java.io.IOException;

/**
 * The one replacement server of a test run. The model is one per process and keeps the address
 * it was first initialised with, so every test that starts the app points it at this server:
 * call start() in @BeforeClass, before Robolectric creates YublAndroidApp.
 */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer start() throws IOException {
        if (server == null) {
            server = new StubServer().start(0);
            System.setProperty("yubl.server", server.getUrl());
        }
        return server;
    }
}

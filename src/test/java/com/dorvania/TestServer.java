package com.dorvania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvania.stubserver.StubServer;

import java.io.IOException;
import java.util.concurrent.Callable;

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

    /**
     * Runs the main looper until the condition holds, for 20 s at the most: the app's network
     * answers arrive on worker threads and are posted to the main looper.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no " + what + " within 20 s", condition.call());
    }
}

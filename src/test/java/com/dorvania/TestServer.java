package com.dorvania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvania.stubserver.StubServer;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The one replacement server of a test JVM (surefire gives each test class a JVM of its own). The
 * model is one per process and keeps the address it was first initialised with, so AppTest starts
 * it in @BeforeClass, before Robolectric creates YublAndroidApp.
 */
public final class TestServer {

    private static final OkHttpClient client = new OkHttpClient();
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

    /** Sends a request as a client does (a token and a JSON body unless null); the caller closes the answer. */
    public static Response send(String method, String path, String token, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(server.getUrl() + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            request.header("access_token", token);
        }
        return client.newCall(request.build()).execute();
    }

    /** The status code the server answers this request with. */
    public static int status(String method, String path, String token, String json) throws IOException {
        try (Response response = send(method, path, token, json)) {
            return response.code();
        }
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

package com.dorvania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvania.model.Model;
import com.dorvania.model.toolbox.PreferenceUtils;
import com.dorvania.stubserver.StubServer;

import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The one replacement server of a test JVM (surefire gives each test class a JVM of its own). The
 * model is one per process and keeps the address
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

    /** Clears the stored login: the model is one per process and keeps its preferences between tests. */
    public static void logOut() {
        PreferenceUtils.getModelPreferences(Model.config().getContext()).edit()
                .remove("server-access-token").remove("account_validated").remove("user-id").commit();
    }

    /** Stores a login for this user as the log-in does (token, validated account, user id); returns the token. */
    public static String storeLogin(StubServer server, String userId) {
        String token = server.getState().newToken(userId);
        PreferenceUtils.getModelPreferences(Model.config().getContext()).edit()
                .putString("server-access-token", token)
                .putBoolean("account_validated", true)
                .putString("user-id", userId)
                .commit();
        return token;
    }

    /**
     * Stores a login for this user and hands its token to the model's Volley requests too, which
     * take the token read at the model's start (one model per process); returns the token.
     */
    public static String logIn(StubServer server, String userId) {
        String token = storeLogin(server, userId);
        Model.config().network().setAccessToken(token);
        return token;
    }

    /** Logs this user in through the model, as the log-in screen does, and waits for the login. */
    public static void logInThroughModel(String username, String password, String deviceToken) throws Exception {
        Model.account().login(username, null, password, deviceToken);
        waitFor("login", () -> Model.config().getUserId() != null);
    }

    /** Closes a screen, so it stops listening to the model's events (one model per process). */
    public static void close(ActivityController<?> controller) {
        if (controller != null) {
            controller.pause().stop().destroy();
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

package com.dorvania.model.internal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Login;
import com.dorvania.model.Model;
import com.dorvania.model.exception.AccountBlockedException;
import com.dorvania.model.exception.ServerException;
import com.dorvania.stubserver.StubServer;
import com.dorvania.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Logs in through the model, initialised by the app's start, against the replacement API server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountModelLoginTest {

    private static StubServer server;

    /** Collects what the login screen's subscriber would receive. */
    private static class LoginResult extends BaseSubscriber<Login> {
        Login login;
        Throwable error;

        @Override
        public void onUpdate(Uri uri, Login login) {
            this.login = login;
        }

        @Override
        public void onError(Uri uri, Throwable error) {
            this.error = error;
        }

        boolean done() {
            return login != null || error != null;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @Test
    public void loginStoresTheAccessTokenTheServerIssued() throws Exception {
        String userId = server.getState().addAccount("alice", "secret123", "44", "7700900123", true);

        // Wrong password: the error the login screen shows as "bad username or password".
        LoginResult wrong = login("alice", "wrong-password");
        assertNull(wrong.login);
        assertTrue(String.valueOf(wrong.error), wrong.error instanceof ServerException);
        assertEquals(401, ((ServerException) wrong.error).getStatusCode());
        assertNull(Model.config().getAccessToken());
        assertFalse(Model.account().isLoggedIn());

        // A blocked account: the error the login screen answers with the blocked dialog. It has no
        // message, so it arrives as the cause of an "unknown error", and the screen checks both.
        server.getState().lockAccount(server.getState().addAccount("bob", "secret456", "44", "7700900456", true));
        LoginResult blocked = login("bob", "secret456");
        assertTrue(String.valueOf(blocked.error), blocked.error.getCause() instanceof AccountBlockedException);
        assertNull(Model.config().getAccessToken());

        LoginResult ok = login("alice", "secret123");
        assertNull(String.valueOf(ok.error), ok.error);
        assertEquals("OK", ok.login.getStatus());
        assertTrue(ok.login.isActivated());
        String token = Model.config().getAccessToken();
        assertNotNull(token);
        assertEquals(ok.login.getAccessToken(), token);
        assertTrue(Model.account().isLoggedIn());
        // The follow-up "me" fetch ran with the stored token and stored the server's user id.
        assertEquals(userId, Model.config().getUserId());
        // The server maps the stored token to that account.
        assertTrue(getWithToken("/users/me", token).contains("\"id\":\"" + userId + "\""));
    }

    private static LoginResult login(String username, String password) throws Exception {
        LoginResult result = new LoginResult();
        Model.account().subscribeToLogin(result);
        try {
            Model.account().login(username, "", password, Model.account().getDeviceToken());
            TestServer.waitFor("login answer", result::done);
        } finally {
            Model.unsubscribe(result);
        }
        return result;
    }

    private String getWithToken(String path, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setRequestProperty("access_token", token);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

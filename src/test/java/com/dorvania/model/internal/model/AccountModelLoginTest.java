package com.dorvania.model.internal.model;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dorvania.AppTest;
import com.dorvania.TestServer;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Login;
import com.dorvania.model.Model;
import com.dorvania.model.exception.AccountBlockedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logs in through the model, initialised by the app's start, against the replacement API server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountModelLoginTest extends AppTest {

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

    @Test
    public void aBlockedAccountIsRefused() throws Exception {
        // The error the login screen answers with the blocked dialog. It has no message, so it
        // arrives as the cause of an "unknown error", and the screen checks both.
        server.getState().lockAccount(server.getState().addAccount("bob", "secret456", "44", "7700900456", true));
        LoginResult blocked = new LoginResult();
        Model.account().subscribeToLogin(blocked);
        try {
            Model.account().login("bob", "", "secret456", Model.account().getDeviceToken());
            TestServer.waitFor("login answer", blocked::done);
        } finally {
            Model.unsubscribe(blocked);
        }
        assertTrue(String.valueOf(blocked.error), blocked.error.getCause() instanceof AccountBlockedException);
        assertNull(Model.config().getAccessToken());
    }
}

package com.dorvania.model.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.dorvania.model.Model;
import com.dorvania.model.exception.AccountBlockedException;
import com.dorvania.model.exception.AutoLogoutException;
import com.dorvania.model.exception.ForceUpgradeException;
import com.dorvania.model.exception.GatewayTimeoutException;
import com.dorvania.model.exception.InternalServerException;
import com.dorvania.model.exception.ServerException;
import com.dorvania.model.exception.UserBlockedException;
import com.dorvania.model.exception.UserNotFoundException;
import com.dorvania.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    /** The preference keys the account model reads its login state from. */
    private static final String ACCESS_TOKEN = "server-access-token";
    private static final String ACCOUNT_VALIDATED = "account_validated";

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void startLoggedOut() {
        TestServer.logOut();
    }

    @After
    public void logOut() {
        TestServer.logOut();
    }

    private static SharedPreferences modelPreferences() {
        return PreferenceUtils.getModelPreferences(Model.config().getContext());
    }

    private static Exception map(int code, String message) {
        return NetworkUtils.getExceptionFromNetworkResponseCode(code, message);
    }

    private static void assertServerError(Exception exception, Class<?> type, int code, String message) {
        assertSame(type, exception.getClass());
        assertEquals(code, ((ServerException) exception).getStatusCode());
        assertEquals(message, exception.getMessage());
    }

    @Test
    public void statusCodesMapToTheExceptionsTheAppActsOn() {
        // Logged out (or during login and SMS checks) a 401 is an ordinary error.
        assertServerError(map(401, "Wrong code"), ServerException.class, 401, "Wrong code");
        modelPreferences().edit().putString(ACCESS_TOKEN, "tok").putBoolean(ACCOUNT_VALIDATED, true).commit();
        assertTrue(map(401, "Unauthorized") instanceof AutoLogoutException);

        assertTrue(map(403, "Blocked") instanceof AccountBlockedException);
        assertTrue(map(404, "User blocked") instanceof UserBlockedException);
        assertTrue(map(404, "User not found") instanceof UserNotFoundException);
        assertServerError(map(404, "No such yubl"), ServerException.class, 404, "No such yubl");
        assertServerError(map(409, "Number in use"), ServerException.class, 409, "Number in use");
        assertTrue(map(423, "Upgrade") instanceof ForceUpgradeException);
        assertServerError(map(500, "Oops"), InternalServerException.class, 500, "Oops");
        Map<String, String> headers = Collections.singletonMap("session-id", "s1");
        Exception timeout = NetworkUtils.getExceptionFromNetworkResponseCode(504, "Timeout", headers);
        assertServerError(timeout, GatewayTimeoutException.class, 504, "Timeout");
        assertEquals("s1", ((GatewayTimeoutException) timeout).getHeaders().get("session-id"));
        assertServerError(map(502, "Bad gateway"), ServerException.class, 502, "Bad gateway");
    }
}

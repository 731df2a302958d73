package com.dorvania.model.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.dorvania.model.Model;
import com.dorvania.model.Server;
import com.dorvania.model.exception.AccountBlockedException;
import com.dorvania.model.exception.AutoLogoutException;
import com.dorvania.model.exception.ForceUpgradeException;
import com.dorvania.model.exception.GatewayTimeoutException;
import com.dorvania.model.exception.InternalServerException;
import com.dorvania.model.exception.ServerException;
import com.dorvania.model.exception.UserBlockedException;
import com.dorvania.model.exception.UserNotFoundException;
import com.dorvania.model.internal.network.UserAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilsTest {

    private static final String SERVER = "http://127.0.0.1:9";
    /** The preference keys the account model reads its login state from. */
    private static final String ACCESS_TOKEN = "server-access-token";
    private static final String ACCOUNT_VALIDATED = "account_validated";

    @Before
    public void initializeModel() {
        Application app = RuntimeEnvironment.getApplication();
        // Ignored when another test has already initialised the process-wide model.
        Model.initialize(app, new Server("prod", SERVER, "ws://127.0.0.1:9/ws", SERVER + "/web"),
                new UserAgent("1.9.0", "Android", "15", "Google", "Pixel", "en_GB", "{0}/{1}"), "yubl-stickers", "error");
        logOut();
    }

    @After
    public void logOut() {
        modelPreferences().edit().remove(ACCESS_TOKEN).remove(ACCOUNT_VALIDATED).commit();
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

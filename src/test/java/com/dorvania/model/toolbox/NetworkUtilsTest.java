/*
 * Checks how NetworkUtils.getExceptionFromNetworkResponseCode turns an HTTP status and message
 * into an exception. Some codes map to dedicated types, others to a plain ServerException or
 * InternalServerException that keeps the code and message, and a 504 also keeps the response
 * headers.
 */
package com.dorvania.model.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.model.exception.AccountBlockedException;
import com.dorvania.model.exception.AutoLogoutException;
import com.dorvania.model.exception.ForceUpgradeException;
import com.dorvania.model.exception.GatewayTimeoutException;
import com.dorvania.model.exception.InternalServerException;
import com.dorvania.model.exception.ServerException;
import com.dorvania.model.exception.UserBlockedException;
import com.dorvania.model.exception.UserNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest extends AppTest {

    private static Exception map(int code, String message) {
        return NetworkUtils.getExceptionFromNetworkResponseCode(code, message);
    }

    /**
     * The class is compared with assertSame rather than instanceof, so a subclass of the expected
     * type fails; the cast relies on each type given here extending ServerException.
     */
    private static void assertServerError(Exception exception, Class<?> type, int code, String message) {
        assertSame(type, exception.getClass());
        assertEquals(code, ((ServerException) exception).getStatusCode());
        assertEquals(message, exception.getMessage());
    }

    @Test
    public void statusCodesMapToTheExceptionsTheAppActsOn() throws Exception {
        // Logged out (or during login and SMS checks) a 401 is an ordinary error.
        assertServerError(map(401, "Wrong code"), ServerException.class, 401, "Wrong code");
        // After this login the same 401 must become AutoLogoutException, so the mapping depends on
        // whether the app holds a session.
        new OtherUser(server, "nora").logInApp();
        assertTrue(map(401, "Unauthorized") instanceof AutoLogoutException);

        assertTrue(map(403, "Blocked") instanceof AccountBlockedException);
        // The two 404s differ only in their message. "User blocked" and "User not found" each get
        // their own exception, and any other message stays a plain ServerException, as the next
        // lines show.
        assertTrue(map(404, "User blocked") instanceof UserBlockedException);
        assertTrue(map(404, "User not found") instanceof UserNotFoundException);
        assertServerError(map(404, "No such yubl"), ServerException.class, 404, "No such yubl");
        assertServerError(map(409, "Number in use"), ServerException.class, 409, "Number in use");
        assertTrue(map(423, "Upgrade") instanceof ForceUpgradeException);
        assertServerError(map(500, "Oops"), InternalServerException.class, 500, "Oops");
        Map<String, String> headers = Collections.singletonMap("session-id", "s1");
        // The three-argument overload carries the response headers into the exception; the
        // session-id given here is read back through GatewayTimeoutException.getHeaders.
        Exception timeout = NetworkUtils.getExceptionFromNetworkResponseCode(504, "Timeout", headers);
        assertServerError(timeout, GatewayTimeoutException.class, 504, "Timeout");
        assertEquals("s1", ((GatewayTimeoutException) timeout).getHeaders().get("session-id"));
    }
}

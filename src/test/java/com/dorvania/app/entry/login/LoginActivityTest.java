/*
 * Tests logging in by phone number and by username. A wrong password through the phone number must
 * be refused with a phone-specific error and leave no session. Filling both identifiers disables
 * the button. The username with the right password must then store the session, start home and
 * finish the log-in screen.
 */
package com.dorvania.app.entry.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dorvania.AppTest;
import com.dorvania.TestServer;
import com.dorvania.app.entry.EntryActivity;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.app.views.PhoneNumberView;
import com.dorvania.model.Model;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    @Test
    public void logInByPhoneNumberOrUsernameGoesHome() throws Exception {
        // The account can be reached both as dave and through its phone number, so either
        // identifier can be tried against it.
        String userId = server.getState().addAccount("dave", "secret321", "44", "7700900321", true);

        EntryActivity entry = open(EntryActivity.class, null);
        entry.findViewById(R.id.button_entry_log_in).performClick();
        LoginActivity login = open(LoginActivity.class, shadowOf(entry).getNextStartedActivity());
        EditText username = login.findViewById(R.id.text_view_username);
        PhoneNumberView phone = login.findViewById(R.id.text_phone_number);
        EditText password = login.findViewById(R.id.txt_password);
        Button next = login.findViewById(R.id.button_continue);
        // With every field empty, continue starts disabled.
        assertFalse(next.isEnabled());

        // The phone number (the United Kingdom is preselected) with a wrong password: the server
        // refuses and the error speaks of the phone number.
        phone.setPhoneNumber("7700900321");
        password.setText("wrong");
        // A phone number plus a password is enough to enable continue.
        assertTrue(next.isEnabled());
        next.performClick();
        TestServer.waitFor("login refusal", () -> password.getError() != null);
        assertEquals(login.getString(R.string.login_bad_phonenumber_or_password), password.getError().toString());
        // A refused log-in leaves the app without a session.
        assertFalse(Model.account().isLoggedIn());

        // Both identifiers at once cannot be sent.
        username.setText("dave");
        assertFalse(next.isEnabled());

        // The username alone with the right password opens home.
        phone.setPhoneNumber("");
        password.setText("secret321");
        assertTrue(next.isEnabled());
        next.performClick();
        // The screen finishes only on success, so waiting for that marks the accepted log-in.
        TestServer.waitFor("home", login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(Model.account().isLoggedIn());
        // The stored user id is the id the server gave dave's account when it was created.
        assertEquals(userId, Model.config().getUserId());
        // Null here means home was the only screen started after the log-in.
        assertNull(shadowOf(login).getNextStartedActivity());

        HomeActivity homeActivity = open(HomeActivity.class, home);
        assertTrue(homeActivity.findViewById(R.id.viewpager).isShown());
    }
}

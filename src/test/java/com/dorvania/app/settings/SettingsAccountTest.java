package com.dorvania.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.entry.EntryActivity;
import com.dorvania.model.Model;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest extends AppTest {

    @Test
    public void logOutEndsTheSessionAndShowsTheEntryScreen() throws Exception {
        new OtherUser(server, "erin").logInApp();
        String token = Model.config().getAccessToken();
        assertEquals(200, TestServer.status("GET", "/users/me", token, null));

        SettingsActivity settings = open(SettingsActivity.class, null);
        clickPreference(settings, R.string.settings_logout);
        Button confirm = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirm.isShown());
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        assertFalse(Model.account().isLoggedIn());
        TestServer.waitFor("the session ended on the server", () -> TestServer.status("GET", "/users/me", token, null) == 401);

        EntryActivity entryActivity = open(EntryActivity.class, entry);
        assertTrue(entryActivity.findViewById(R.id.button_entry_log_in).isShown());
    }

    @Test
    public void theLinkedAccountsRowOpensTheirScreen() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        clickPreference(settings, R.string.settings_account);
        clickPreference(settings, R.string.settings_account_linked_accounts);
        TextView facebook = settings.findViewById(R.id.call_for_action);
        assertTrue(facebook.isShown());
        assertEquals("Connect your Facebook account", facebook.getText().toString());
    }

    @Test
    public void changePasswordFromSettingsTheServerTakesTheNewOne() throws Exception {
        new OtherUser(server, "frank").logInApp();

        SettingsActivity settings = open(SettingsActivity.class, null);
        // The password row reacts once the account has been loaded.
        TestServer.waitFor("the account", () -> "frank".equals(PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(settings.getString(R.string.settings_account_username), null)));
        clickPreference(settings, R.string.settings_account);
        clickPreference(settings, R.string.settings_account_password);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());

        ChangePasswordActivity change = open(ChangePasswordActivity.class, intent);
        EditText current = change.findViewById(R.id.txt_current_password);
        EditText newPassword = change.findViewById(R.id.txt_new_password);
        EditText confirm = change.findViewById(R.id.txt_confirm_password);
        Button done = change.findViewById(R.id.btn_done);

        newPassword.setText("fresh-secret");
        confirm.setText("fresh-secret");
        assertFalse(done.isEnabled());
        // The current password is checked with the server after a pause in typing.
        current.setText(OtherUser.PASSWORD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestServer.waitFor("the current password verified", done::isEnabled);

        done.performClick();
        TestServer.waitFor("the change", change::isFinishing);
        assertEquals(change.getString(R.string.opt_account_password_changed), ShadowToast.getTextOfLatestToast());

        String login = "{\"username\":\"frank\",\"password\":\"%s\"}";
        assertEquals(401, TestServer.status("POST", "/auth/login", null, String.format(login, OtherUser.PASSWORD)));
        assertEquals(200, TestServer.status("POST", "/auth/login", null, String.format(login, "fresh-secret")));
        // The app carries on with the token the server issued with the change.
        assertEquals(200, TestServer.status("GET", "/users/me", Model.config().getAccessToken(), null));
    }

    /** Taps the shown row with this key in the settings screen on top. */
    private static void clickPreference(SettingsActivity settings, int keyId) {
        shadowOf(Looper.getMainLooper()).idle();
        String key = settings.getString(keyId);
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager()
                .findFragmentById(R.id.settings_container);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                assertTrue(list.getChildAt(i - list.getFirstVisiblePosition()).isShown());
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }
}

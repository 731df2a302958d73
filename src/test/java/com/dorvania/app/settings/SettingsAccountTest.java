/*
 * Tests account, privacy and notification settings end to end against the test server under
 * Robolectric. It covers logging out, the linked-accounts screen, changing the password, the
 * private-profile switch and contact filter, deleting the account, and whether a push shows as a
 * banner depending on its switch. Most tests log a user in, open SettingsActivity, walk its nested
 * preference screens with clickPreference, then check the server's state or the HTTP status for a
 * saved token. deliverLastPush feeds the server's stored push through the app's GCM listener and
 * waits for the resulting event, and assertEntryScreen checks the logged-out end state.
 */
package com.dorvania.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.entry.EntryActivity;
import com.dorvania.app.notifications.RichNotificationView;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.internal.gcm.GcmRegistrationIntentService;
import com.dorvania.model.internal.gcm.YublGcmListenerService;
import com.dorvania.model.toolbox.PreferenceUtils;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest extends AppTest {

    @Test
    public void logOutEndsTheSessionAndShowsTheEntryScreen() throws Exception {
        new OtherUser(server, "erin").logInApp();
        String token = Model.config().getAccessToken();
        // The token works before logout, so the later 401 shows that the logout ended it, not that
        // it was never valid.
        assertEquals(200, TestServer.status("GET", "/users/me", token, null));

        SettingsActivity settings = open(SettingsActivity.class, null);
        clickPreference(settings, R.string.settings_logout);
        Button confirm = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirm.isShown());
        confirm.performClick();
        // Runs the work that the confirm click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        TestServer.waitFor("the session ended on the server", () -> TestServer.status("GET", "/users/me", token, null) == 401);
        assertEntryScreen();
    }

    @Test
    public void theLinkedAccountsRowOpensTheirScreen() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        clickPreference(settings, R.string.settings_account);
        // The linked-accounts screen is nested under the account screen, hence the two taps.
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
        // The password row starts ChangePasswordActivity, and the test then opens that activity
        // with the same intent.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());

        ChangePasswordActivity change = open(ChangePasswordActivity.class, intent);
        EditText current = change.findViewById(R.id.txt_current_password);
        EditText newPassword = change.findViewById(R.id.txt_new_password);
        EditText confirm = change.findViewById(R.id.txt_confirm_password);
        Button done = change.findViewById(R.id.btn_done);

        newPassword.setText("fresh-secret");
        confirm.setText("fresh-secret");
        // Matching new passwords alone leave Done disabled until the current password is verified.
        assertFalse(done.isEnabled());
        // The current password is checked with the server after a pause in typing.
        current.setText(OtherUser.PASSWORD);
        // Advances the main looper's clock by 300 ms instead of sleeping, so the delayed check
        // runs. The server's answer is then awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestServer.waitFor("the current password verified", done::isEnabled);

        done.performClick();
        TestServer.waitFor("the change", change::isFinishing);
        // On success the screen finishes and shows the password-changed toast.
        assertEquals(change.getString(R.string.opt_account_password_changed), ShadowToast.getTextOfLatestToast());

        String login = "{\"username\":\"frank\",\"password\":\"%s\"}";
        // The login endpoint now refuses the old password and accepts the new one.
        assertEquals(401, TestServer.status("POST", "/auth/login", null, String.format(login, OtherUser.PASSWORD)));
        assertEquals(200, TestServer.status("POST", "/auth/login", null, String.format(login, "fresh-secret")));
        // The app carries on with the token the server issued with the change.
        assertEquals(200, TestServer.status("GET", "/users/me", Model.config().getAccessToken(), null));
    }

    @Test
    public void privateProfileAndTheContactFilterReachTheServer() throws Exception {
        String me = new OtherUser(server, "gail").logInApp().id;
        SettingsActivity settings = open(SettingsActivity.class, null);
        TestServer.waitFor("the account", () -> "gail".equals(PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(settings.getString(R.string.settings_account_username), null)));
        clickPreference(settings, R.string.settings_privacy);

        clickPreference(settings, R.string.settings_privacy_private_profile);
        // Switching the row on sets private_profile while privacy stays everyone, so the two are
        // stored as separate fields.
        TestServer.waitFor("a private profile", () -> server.getState().user(me).get("private_profile").getAsBoolean());
        assertEquals("everyone", server.getState().user(me).get("privacy").getAsString());

        clickPreference(settings, R.string.settings_privacy_filter);
        AlertDialog filters = ShadowAlertDialog.getLatestAlertDialog();
        TextView following = findText(filters.getListView(), "People I follow");
        assertTrue(following.isShown());
        shadowOf(filters).clickOnItem(1);
        TestServer.waitFor("the filter", () -> "following".equals(server.getState().user(me).get("privacy").getAsString()));
        assertTrue(server.getState().user(me).get("private_profile").getAsBoolean());
        // The chosen filter also appears on the settings screen itself.
        assertTrue(findText(settings.findViewById(R.id.settings_container), "People I follow").isShown());
    }

    @Test
    public void deleteAccountRemovesItFromTheServerAndShowsTheEntryScreen() throws Exception {
        new OtherUser(server, "hugo").logInApp();
        String token = Model.config().getAccessToken();

        SettingsActivity settings = open(SettingsActivity.class, null);
        clickPreference(settings, R.string.settings_account);
        clickPreference(settings, R.string.settings_delete_account);
        // Deletion sits on the dialog's negative button, which is checked by its label.
        Button delete = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(delete.isShown());
        assertEquals("Delete account", delete.getText().toString());
        delete.performClick();

        // peekNextStartedActivity leaves the intent in place, so assertEntryScreen can still take
        // it.
        TestServer.waitFor("the entry screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The account is gone from the server's state and its old token is refused.
        assertNull(server.getState().userId("hugo"));
        assertEquals(401, TestServer.status("GET", "/users/me", token, null));
        assertEntryScreen();
    }

    @Test
    public void aSwitchedOffKindOfNotificationIsNotShownAndASwitchedOnOneIs() throws Exception {
        // The system runs the registration the app asked for at its start; the login carries the token.
        Robolectric.buildIntentService(GcmRegistrationIntentService.class, startedService(GcmRegistrationIntentService.class))
                .create().handleIntent();
        // The same token is used below to fetch this device's pushes from the server.
        String deviceToken = PreferenceUtils.getGcmPreference(RuntimeEnvironment.getApplication()).getString("token", null);
        String me = new OtherUser(server, "nora").logInApp().id;
        OtherUser omar = new OtherUser(server, "omar", "Omar");
        String chat = omar.chatWith(me);

        SettingsActivity settings = open(SettingsActivity.class, null);
        View screen = settings.getWindow().getDecorView();
        clickPreference(settings, R.string.settings_notifications);
        TwoStatePreference newYubls = (TwoStatePreference) ((SettingsFragment) settings.getFragmentManager()
                .findFragmentById(R.id.settings_container)).findPreference(settings.getString(R.string.settings_notification_private_new_yubl));
        // The new-yubl switch starts on, and the first tap turns it off.
        assertTrue(newYubls.isChecked());
        clickPreference(settings, R.string.settings_notification_private_new_yubl);
        assertFalse(newYubls.isChecked());
        omar.post(chat, OtherUser.text("Quiet please"));
        deliverLastPush(deviceToken);
        // deliverLastPush has already idled the main looper, so a banner would be attached by now
        // if the app had shown one.
        assertNull(find(screen, RichNotificationView.class));

        clickPreference(settings, R.string.settings_notification_private_new_yubl);
        assertTrue(newYubls.isChecked());
        omar.post(chat, OtherUser.text("Hello again"));
        deliverLastPush(deviceToken);
        // With the switch back on, the same kind of push produces a banner that names the sender.
        TestServer.waitFor("the banner", () -> find(screen, RichNotificationView.class) != null);
        RichNotificationView banner = find(screen, RichNotificationView.class);
        assertTrue(banner.isShown());
        assertEquals("Omar sent you a yubl", ((TextView) banner.findViewById(R.id.text_view_content)).getText().toString());
    }

    /** GCM hands the server's latest push to this device to the app; returns once the app has made its event. */
    private static void deliverLastPush(String deviceToken) throws Exception {
        // The list must not be empty, because the last push is read by index.
        List<Map<String, String>> pushes = server.getPushes(deviceToken);
        // The intent mimics a GCM receive broadcast, and each key and value of the push becomes a
        // string extra.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "gcm-sender");
        for (Map.Entry<String, String> entry : pushes.get(pushes.size() - 1).entrySet()) {
            message.putExtra(entry.getKey(), entry.getValue());
        }
        // A copy-on-write list lets the subscriber add events while the wait reads the list.
        List<RemoteEvent> events = new CopyOnWriteArrayList<>();
        BaseSubscriber<RemoteEvent> subscriber = new BaseSubscriber<RemoteEvent>() {
            @Override
            public void onUpdate(Uri uri, RemoteEvent event) {
                events.add(event);
            }
        };
        // Subscribing before the service starts means the push's event cannot be missed.
        Model.events().subscribeToAllEvents(subscriber);
        // Creates the listener service and starts it with the message, as the system would on
        // delivery.
        Robolectric.buildService(YublGcmListenerService.class, message).create().startCommand(0, 1);
        TestServer.waitFor("the push's event", () -> !events.isEmpty());
        // Unsubscribing keeps later events out of this call's list. The idle then runs any
        // main-thread work the event posted.
        Model.unsubscribe(subscriber);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app is logged out and has started the entry screen, which offers to log in. */
    private void assertEntryScreen() {
        // getNextStartedActivity removes the intent, so each started activity can be taken only
        // once.
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        assertFalse(Model.account().isLoggedIn());
        EntryActivity entryActivity = open(EntryActivity.class, entry);
        assertTrue(entryActivity.findViewById(R.id.button_entry_log_in).isShown());
    }

    /** Taps the shown row with this key in the settings screen on top. */
    private static void clickPreference(SettingsActivity settings, int keyId) {
        // Idling first lets pending fragment changes and list layout finish before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        String key = settings.getString(keyId);
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager()
                .findFragmentById(R.id.settings_container);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only Preference items whose key equals the resolved string match. Other adapter
            // items are passed over.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The user scrolls to a row below the screen.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                // The child index is the adapter position minus the first visible one, so row 12
                // with row 8 first visible is child 4.
                assertTrue(list.getChildAt(i - list.getFirstVisiblePosition()).isShown());
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // If no row on the current screen has the key, the test fails with that key.
        throw new AssertionError("no row " + key);
    }
}

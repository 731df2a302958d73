/*
 * Checks the blocked-users settings screen. A user blocked in the stub server's state is listed by
 * name, and confirming unblock clears the relation and leaves the list empty. The tap and top
 * helpers walk the nested preference screens by calling each row's click listener and reading the
 * fragment in the settings container.
 */
package com.dorvania.app.settings;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Fragment;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.stubserver.StubState;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BlockedUsersFragmentTest extends AppTest {

    @Test
    public void settingsListTheBlockedUsersAndUnblockOne() throws Exception {
        StubState state = server.getState();
        OtherUser me = new OtherUser(server, "blocker");
        String blocked = state.addAccount("blocked_bea", "secret123", null, null, true);
        state.setProfile(blocked, "Bea", "Barred", false);
        state.block(me.id, blocked);
        // The account, profile and block are all seeded before the login and before settings open.
        me.logInApp();

        SettingsActivity settings = open(SettingsActivity.class, null);
        tap(settings, R.string.settings_privacy);
        tap(settings, R.string.settings_privacy_blocked_users);

        // The row's views exist only once the blocked list has loaded, hence the wait before
        // reading the name.
        TestServer.waitFor("blocked user row", () -> settings.findViewById(R.id.user_name) != null);
        assertEquals("Bea Barred", ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
        settings.findViewById(R.id.btn_unblock).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("unblock", () -> "notFollowing".equals(state.relation(me.id, blocked)));
        // With its one row gone, the list shows its empty view.
        TestServer.waitFor("empty list", () -> settings.findViewById(R.id.empty_view).isShown());
    }

    /** Taps a row of the settings screen on top, as its click listener hears it. */
    private static void tap(SettingsActivity settings, int keyId) throws Exception {
        // Waits for a PreferenceFragment, since the previous tap's transaction may leave another
        // fragment or none on top.
        TestServer.waitFor("settings screen", () -> top(settings) instanceof PreferenceFragment);
        android.preference.Preference row = ((PreferenceFragment) top(settings)).findPreference(settings.getString(keyId));
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        // Runs the screen change the listener committed, so the next tap or lookup sees the new
        // fragment.
        settings.getFragmentManager().executePendingTransactions();
    }

    private static Fragment top(SettingsActivity settings) {
        return settings.getFragmentManager().findFragmentById(R.id.settings_container);
    }
}

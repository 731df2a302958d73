package com.dorvania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.entry.EntryActivity;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.app.settings.SettingsActivity;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.app.upgrade.UpgradeActivity;
import com.dorvania.model.Model;
import com.dorvania.yubl.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app does on its own when the server ends the session or demands an upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class YublAndroidAppTest extends AppTest {

    private final List<String> startedActivities = new ArrayList<>();

    @After
    public void acceptEveryVersion() {
        server.setMinimumAppVersion(null);
    }

    @Test
    public void aSessionTheServerEndedLogsOutToTheEntryScreen() throws Exception {
        new OtherUser(server, "gina").logInApp();

        // The session ends on the server (as after a log out elsewhere); the settings screen
        // loading the account gets 401.
        assertEquals(200, TestServer.status("POST", "/auth/logout", Model.config().getAccessToken(), "{}"));
        open(SettingsActivity.class, null);

        TestServer.waitFor("the entry screen", () -> started(EntryActivity.class));
        assertFalse(Model.account().isLoggedIn());
    }

    @Test
    public void anAppTooOldShowsTheUpgradePrompt() throws Exception {
        new OtherUser(server, "hugo").logInApp();

        // From home, the server now wanting a newer app, the settings screen loading the account
        // gets 423.
        open(HomeActivity.class, null);
        server.setMinimumAppVersion("999.0");
        open(SettingsActivity.class, null);
        TestServer.waitFor("the upgrade prompt", () -> started(UpgradeActivity.class));

        UpgradeActivity upgrade = open(UpgradeActivity.class, IntentUtils.newUpgradeIntent(RuntimeEnvironment.getApplication()));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        TextView message = prompt.findViewById(android.R.id.message);
        assertEquals(upgrade.getString(R.string.dialog_upgrade_message), message.getText().toString());

        // With no store app here, Update only closes the prompt, and the screen with it.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(upgrade.isFinishing());
    }

    /** Whether the app has started this activity; what it started is kept for later checks. */
    private boolean started(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            startedActivities.add(intent.getComponent() == null ? "" : intent.getComponent().getClassName());
        }
        return startedActivities.contains(activity.getName());
    }
}

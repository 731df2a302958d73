/*
 * Tests push registration and delivery end to end against the test server that AppTest provides.
 * Registration runs GcmRegistrationIntentService, as an app start would. The token it stores in
 * the GCM preferences reaches the server either directly, when someone is logged in, or with the
 * next login. The second test has the server record the push for a chat post and replays it as a
 * GCM intent into YublGcmListenerService with the app marked as not running. It then follows the
 * notification's tap intent to the conversation screen.
 */
package com.dorvania.model.internal.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.conversation.ConversationActivity;
import com.dorvania.model.toolbox.PreferenceUtils;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    @Test
    public void aLoggedInStartRegistersTheDevice() throws Exception {
        // Logging in before registration means the service itself has to send the token.
        String userId = new OtherUser(server, "paula").logInApp().id;

        registerAtStart();

        SharedPreferences gcm = PreferenceUtils.getGcmPreference(RuntimeEnvironment.getApplication());
        String token = gcm.getString("token", null);
        assertNotNull(token);
        // Polled because the token is sent asynchronously; the server's copy and the local
        // token_sent flag are waited for separately.
        TestServer.waitFor("device token at the server", () -> server.getState().deviceTokens(userId).contains(token));
        TestServer.waitFor("token marked as sent", () -> gcm.getBoolean("token_sent", false));
    }

    @Test
    public void aPostInAChatNotifiesInTheBackground() throws Exception {
        // Logged out at start: the token is only stored, and the login carries it, as LoginActivity does.
        registerAtStart();
        String deviceToken = PreferenceUtils.getGcmPreference(RuntimeEnvironment.getApplication()).getString("token", null);
        assertNotNull(deviceToken);
        String petraId = new OtherUser(server, "petra").logInApp().id;
        assertTrue(server.getState().deviceTokens(petraId).contains(deviceToken));

        OtherUser ezra = new OtherUser(server, "ezra", "Ezra");
        ezra.post(ezra.chatWith(petraId), OtherUser.text("Hello Petra"));

        List<Map<String, String>> pushes = server.getPushes(deviceToken);
        // The server records the pushes it would send for each device token, and one post is
        // expected to give exactly one push.
        assertEquals(1, pushes.size());
        assertEquals("NEW_TEXT_ELEMENT", pushes.get(0).get("id"));

        // GCM starts the listener with the message's data as extras.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // GcmListenerService hands 'from' to the listener as the sender, so it is set beside the
        // push's data keys.
        message.putExtra("from", "gcm-sender");
        for (Map.Entry<String, String> entry : pushes.get(0).entrySet()) {
            message.putExtra(entry.getKey(), entry.getValue());
        }
        // Marks the app as not running so that the background path, which posts a notification, is
        // taken.
        YublGcmListenerService.setIsAppRunning(false);
        Robolectric.buildService(YublGcmListenerService.class, message).create().startCommand(0, 1);

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may be posted after startCommand returns, so it is polled for.
        TestServer.waitFor("notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getNotification(0);
        // The server names the chat, for petra, "Ezra": the named-chat template.
        assertEquals("Ezra", shadowOf(notification).getContentTitle().toString());
        assertEquals("Ezra " + app.getString(R.string.notification_sent_you_a_yubl), shadowOf(notification).getContentText().toString());
        // The tap names no screen: the system finds it through the manifest, and it shows the chat.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertNull(tap.getComponent());
        ActivityInfo screen = app.getPackageManager().resolveActivity(tap, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(ConversationActivity.class.getName(), screen.name);
        // Opening the screen with the tap intent checks that the intent alone is enough to load
        // the right chat from the server.
        RecyclerView yubls = open(ConversationActivity.class, tap).findViewById(R.id.conversation_content);
        TestServer.waitFor("the chat's yubl", () -> yubls.getAdapter().getItemCount() == 1);
        // Laying out the list binds item views, which the text search needs.
        layOut(yubls);
        TestServer.waitFor("the yubl's text", () -> findText(yubls, "Hello Petra") != null);
    }

    /** Runs the registration service the app started on launch. */
    private static void registerAtStart() {
        // handleIntent runs the service's work on the test thread, so the token is stored by the
        // time this returns.
        Robolectric.buildIntentService(GcmRegistrationIntentService.class, startedService(GcmRegistrationIntentService.class))
                .create().handleIntent();
    }
}

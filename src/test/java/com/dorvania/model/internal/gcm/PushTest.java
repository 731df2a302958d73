package com.dorvania.model.internal.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.conversation.ConversationActivity;
import com.dorvania.app.conversation.ConversationActivityTest;
import com.dorvania.model.Model;
import com.dorvania.model.toolbox.PreferenceUtils;
import com.dorvania.stubserver.StubServer;
import com.dorvania.yubl.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    /** The model is one per process and keeps its login from test to test. */
    @Before
    public void startLoggedOut() {
        Model.account().logout(true);
    }

    @Test
    public void aLoggedInStartRegistersTheDevice() throws Exception {
        String userId = server.getState().addAccount("paula", "secret123", "44", "7700900123", true);
        logIn("paula", "secret123", null);

        registerAtStart();

        SharedPreferences gcm = PreferenceUtils.getGcmPreference(RuntimeEnvironment.getApplication());
        String token = gcm.getString("token", null);
        assertNotNull(token);
        TestServer.waitFor("device token at the server", () -> server.getState().deviceTokens(userId).contains(token));
        TestServer.waitFor("token marked as sent", () -> gcm.getBoolean("token_sent", false));
    }

    @Test
    public void aPostInAChatNotifiesInTheBackground() throws Exception {
        // Logged out at start: the token is only stored, and the login carries it, as LoginActivity
        // does. (Read from this test's application: the model keeps the first test's context.)
        registerAtStart();
        String petraId = server.getState().addAccount("petra", "secret123", "44", "7700900124", true);
        String deviceToken = PreferenceUtils.getGcmPreference(RuntimeEnvironment.getApplication()).getString("token", null);
        assertNotNull(deviceToken);
        logIn("petra", "secret123", deviceToken);
        assertTrue(server.getState().deviceTokens(petraId).contains(deviceToken));

        OtherUser ezra = new OtherUser(server, "ezra", "Ezra");
        String chatId = ezra.chatWith(petraId);
        JsonObject text = new JsonObject();
        text.addProperty("type", "text");
        text.addProperty("id", "t1");
        text.addProperty("label", "Hello Petra");
        ezra.post(chatId, text);

        List<Map<String, String>> pushes = server.getPushes(deviceToken);
        assertEquals(1, pushes.size());
        assertEquals("NEW_TEXT_ELEMENT", pushes.get(0).get("id"));

        // GCM starts the listener with the message's data as extras.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("from", "gcm-sender");
        for (Map.Entry<String, String> entry : pushes.get(0).entrySet()) {
            message.putExtra(entry.getKey(), entry.getValue());
        }
        YublGcmListenerService.setIsAppRunning(false);
        Robolectric.buildService(YublGcmListenerService.class, message).create().startCommand(0, 1);

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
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
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, tap).setup();
        RecyclerView yubls = chat.get().findViewById(R.id.conversation_content);
        TestServer.waitFor("the chat's yubl", () -> yubls.getAdapter().getItemCount() == 1);
        ConversationActivityTest.layOut(yubls);
        TestServer.waitFor("the yubl's text", () -> ConversationActivityTest.findText(yubls, "Hello Petra") != null);
        TestServer.close(chat);
    }

    /** Runs the registration service the app started on launch. */
    private static void registerAtStart() {
        Intent registration = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(GcmRegistrationIntentService.class.getName())) {
                registration = intent;
            }
        }
        assertNotNull("registration service not started", registration);
        Robolectric.buildIntentService(GcmRegistrationIntentService.class, registration).create().handleIntent();
    }

    private static void logIn(String username, String password, String deviceToken) throws Exception {
        assertFalse(Model.account().isLoggedIn());
        TestServer.logInThroughModel(username, password, deviceToken);
    }
}

package com.dorvania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorvania.app.entry.login.LoginActivity;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.model.Model;
import com.dorvania.stubserver.StubServer;
import com.dorvania.yubl.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Users and public posts for the feed tests, made through the replacement server's own API, and a
 * log in through the app's login screen.
 */
public final class FeedUsers {

    private static final OkHttpClient client = new OkHttpClient();
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private static int next;

    private FeedUsers() {
    }

    /** A new activated account with a username no other test uses; returns its id. */
    public static String newUser(StubServer server, String name) {
        String username = name + (++next) + UUID.randomUUID().toString().substring(0, 4);
        return server.getState().addAccount(username, "secret123", "44", "77009" + (10000 + next * 7 % 90000), true);
    }

    public static String username(StubServer server, String userId) throws IOException {
        return call(server, userId, "GET", "/users/" + userId, null).get("username").getAsString();
    }

    /** Starts the activity as the system does; closeAll() stops it. */
    public static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Pauses and stops the activities the test opened: a started activity keeps taking the model's
     * events, which are one per process, into the next test. They are not destroyed, as a
     * notification may still be loading its picture into one.
     */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop();
        }
        opened.clear();
    }

    /** Logs the user in on the login screen and returns the Home intent it starts. */
    public static Intent logIn(StubServer server, String userId) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.text_view_username)).setText(username(server, userId));
        ((EditText) login.findViewById(R.id.txt_password)).setText("secret123");
        login.findViewById(R.id.button_continue).performClick();
        TestServer.waitFor("login", () -> userId.equals(Model.account().getCurrentUserId())
                && shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    public static void follow(StubServer server, String userId, String targetId) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", targetId);
        call(server, userId, "POST", "/users/me/following", body);
    }

    /** A text yubl the user posts to the channel ("public" for the feeds); returns its id. */
    public static String post(StubServer server, String userId, String channel, String text) throws IOException {
        String yublId = UUID.randomUUID().toString();
        JsonObject element = new JsonObject();
        element.addProperty("id", UUID.randomUUID().toString());
        element.addProperty("type", "text");
        element.addProperty("label", text);
        element.addProperty("font_name", "Roboto-Regular");
        element.addProperty("color", "#ff000000");
        element.addProperty("justification", "center");
        element.addProperty("center_x", 50);
        element.addProperty("center_y", 50);
        element.addProperty("width", 0.8);
        element.addProperty("height", 0.2);
        element.addProperty("rotation", 0);
        element.addProperty("scale", 1);
        JsonObject yubl = new JsonObject();
        yubl.add("elements", new com.google.gson.JsonArray());
        yubl.getAsJsonArray("elements").add(element);
        JsonObject data = new JsonObject();
        data.add("yubl", yubl);
        JsonObject summary = new JsonObject();
        summary.addProperty("type", "text");
        summary.addProperty("value", text);
        summary.addProperty("thumb_url", server.getUrl() + "/s3/yubl-stickers/Thumbs/star.png");
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("summary", summary);
        call(server, userId, "PUT", "/channels/" + channel + "/yubls/" + yublId, body);
        return yublId;
    }

    /** A sticker as the composer places it: its pack element's id is its asset. */
    public static JsonObject sticker(String assetId) {
        return element("sticker", UUID.randomUUID().toString(), 50, assetId);
    }

    /**
     * A poll as the composer places it: a radio group whose options each carry a label, colours and
     * a font. An option's id is the group id, "-" and its label.
     */
    public static JsonObject poll(String groupId, String... labels) {
        JsonObject group = element("radioGroup", groupId, 50, "radioGroup");
        JsonArray options = new JsonArray();
        for (int i = 0; i < labels.length; i++) {
            JsonObject option = element("radioOption", groupId + "-" + labels[i], 100.0 * (i + 1) / (labels.length + 1), "button_vote");
            option.addProperty("label", labels[i]);
            option.addProperty("color", "#ffffffff");
            option.addProperty("font_name", "Roboto-Regular");
            option.addProperty("background_color", "#ff1da1f2");
            options.add(option);
        }
        group.getAsJsonObject("extras").add("elements", options);
        return group;
    }

    /** An element as the composer places it, its centre in percent of the yubl. */
    public static JsonObject element(String type, String id, double centerX, String assetId) {
        JsonObject element = new JsonObject();
        element.addProperty("id", id);
        element.addProperty("type", type);
        element.addProperty("alpha", 1);
        element.addProperty("center_x", centerX);
        element.addProperty("center_y", 50);
        element.addProperty("scale", 0.3);
        element.addProperty("rotation", 0);
        JsonObject extras = new JsonObject();
        extras.addProperty("asset_identifier", assetId);
        element.add("extras", extras);
        return element;
    }

    /** Stars the yubl as the user. */
    public static void star(StubServer server, String userId, String channel, String yublId) throws IOException {
        call(server, userId, "POST", "/channels/" + channel + "/yubls/" + yublId + "/share", new JsonObject());
    }

    /** One API call as the user; fails unless the answer is 2xx. */
    public static JsonObject call(StubServer server, String userId, String method, String path, JsonObject body) throws IOException {
        RequestBody requestBody = body == null ? null : RequestBody.create(MediaType.parse("application/json"), body.toString());
        Request request = new Request.Builder()
                .url(server.getUrl() + path)
                .header("access_token", server.getState().newToken(userId))
                .method(method, requestBody)
                .build();
        try (Response response = client.newCall(request).execute()) {
            String text = response.body().string();
            assertEquals(method + " " + path + ": " + text, 2, response.code() / 100);
            return new JsonParser().parse(text).getAsJsonObject();
        }
    }
}

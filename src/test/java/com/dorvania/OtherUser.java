package com.dorvania;

import static org.junit.Assert.assertEquals;

import com.dorvania.model.Model;
import com.dorvania.model.toolbox.PreferenceUtils;
import com.dorvania.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Response;

/**
 * A user of the replacement server, acting through its HTTP API as that user's own app would, so
 * the server makes the events and pushes the logged-in app receives; logInApp() logs the app in as
 * this user. The static methods make yubl elements in the shapes the composer places them.
 */
public final class OtherUser {

    public static final String PASSWORD = "secret";

    private final String token;
    private final String thumbUrl;
    public final String id;
    public final String username;

    /** A new activated account, logged in. */
    public OtherUser(StubServer server, String username) {
        this.username = username;
        id = server.getState().addAccount(username, PASSWORD, null, null, true);
        token = server.getState().newToken(id);
        thumbUrl = server.getUrl() + "/s3/yubl-stickers/Thumbs/star.png";
    }

    /** A new activated account with this first name, logged in. */
    public OtherUser(StubServer server, String username, String firstName) throws IOException {
        this(server, username);
        JsonObject profile = new JsonObject();
        profile.addProperty("first_name", firstName);
        call("PUT", "/users/me", profile.toString());
    }

    /**
     * Logs the app in as this user through the model, as the log-in screen does with the device
     * token the app keeps (read from this test's application: the model keeps the first test's).
     */
    public OtherUser logInApp() throws Exception {
        String deviceToken = PreferenceUtils.getGcmPreference(RuntimeEnvironment.getApplication()).getString("token", null);
        Model.account().login(username, null, PASSWORD, deviceToken);
        TestServer.waitFor("the log-in of " + username, () -> id.equals(Model.account().getCurrentUserId()));
        return this;
    }

    public String get(String path) throws IOException {
        return call("GET", path, null);
    }

    public String put(String path, String json) throws IOException {
        return call("PUT", path, json);
    }

    public String post(String path, String json) throws IOException {
        return call("POST", path, json);
    }

    public void follow(String userId) throws IOException {
        post("/users/me/following", "{\"user_id\":\"" + userId + "\"}");
    }

    /** Opens a chat with these users; returns its id. */
    public String chatWith(String... userIds) throws IOException {
        String chatId = UUID.randomUUID().toString();
        JsonArray users = new JsonArray();
        for (String userId : userIds) {
            users.add(userId);
        }
        JsonObject body = new JsonObject();
        body.add("users", users);
        call("PUT", "/conversations/" + chatId, body.toString());
        return chatId;
    }

    /**
     * Posts a yubl holding these elements into a chat or channel ("public" for the feeds), with a
     * thumbnail as the app's posts have; returns its id.
     */
    public String post(String channel, JsonObject... elements) throws IOException {
        String yublId = UUID.randomUUID().toString();
        JsonArray list = new JsonArray();
        for (JsonObject element : elements) {
            list.add(element);
        }
        JsonObject yubl = new JsonObject();
        yubl.add("elements", list);
        JsonObject data = new JsonObject();
        data.add("yubl", yubl);
        JsonObject body = new JsonObject();
        body.add("data", data);
        JsonObject summary = new JsonObject();
        summary.addProperty("thumb_url", thumbUrl);
        body.add("summary", summary);
        call("PUT", "/conversations/" + channel + "/yubls/" + yublId, body.toString());
        return yublId;
    }

    /** Stars the yubl. */
    public void star(String channel, String yublId) throws IOException {
        post("/channels/" + channel + "/yubls/" + yublId + "/share", "{}");
    }

    public void vote(String groupId, String optionId) throws IOException {
        call("PUT", "/elements/" + groupId + "/vote/" + optionId, "{}");
    }

    /** A text as the composer places it. */
    public static JsonObject text(String label) {
        JsonObject element = element("text", UUID.randomUUID().toString(), 50, null);
        element.addProperty("label", label);
        element.addProperty("scale", 1);
        element.addProperty("font_name", "Roboto-Regular");
        element.addProperty("color", "#ff000000");
        element.addProperty("justification", "center");
        element.addProperty("width", 0.8);
        element.addProperty("height", 0.2);
        return element;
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
        if (assetId != null) {
            extras.addProperty("asset_identifier", assetId);
        }
        element.add("extras", extras);
        return element;
    }

    /** Sends the request as this user; returns the answer's body, which must come with 200. */
    private String call(String method, String path, String json) throws IOException {
        try (Response response = TestServer.send(method, path, token, json)) {
            String body = response.body().string();
            assertEquals(method + " " + path + ": " + body, 200, response.code());
            return body;
        }
    }
}

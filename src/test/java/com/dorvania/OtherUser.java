package com.dorvania;

import static org.junit.Assert.assertEquals;

import com.dorvania.model.Model;
import com.dorvania.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Another user of the replacement server, acting through its HTTP API as that user's own app
 * would, so the server makes the events and pushes the logged-in app receives.
 */
public final class OtherUser {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();
    private final String url;
    private final String username;
    private final String token;
    public final String id;

    /** A new activated account, logged in. */
    public OtherUser(StubServer server, String username) {
        url = server.getUrl();
        this.username = username;
        id = server.getState().addAccount(username, "secret", null, null, true);
        token = server.getState().newToken(id);
    }

    /** A new activated account with this first name, logged in. */
    public OtherUser(StubServer server, String username, String firstName) throws IOException {
        this(server, username);
        JsonObject profile = new JsonObject();
        profile.addProperty("first_name", firstName);
        call("PUT", "/users/me", profile.toString());
    }

    /** Logs this user in to the app through the model, as the log-in screen does. */
    public OtherUser logInApp() throws Exception {
        Model.account().login(username, null, "secret", null);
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

    /** Posts a yubl holding these elements into a chat or channel; returns its id. */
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
        body.add("summary", new JsonObject());
        call("PUT", "/conversations/" + channel + "/yubls/" + yublId, body.toString());
        return yublId;
    }

    public void vote(String groupId, String optionId) throws IOException {
        call("PUT", "/elements/" + groupId + "/vote/" + optionId, "{}");
    }

    /** Sends the request (a body unless json is null); returns the answer's body, which must come with 200. */
    private String call(String method, String path, String json) throws IOException {
        Request request = new Request.Builder()
                .url(url + path)
                .header("access_token", token)
                .method(method, json == null ? null : RequestBody.create(JSON, json))
                .build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body().string();
            assertEquals(method + " " + path + ": " + body, 200, response.code());
            return body;
        }
    }
}

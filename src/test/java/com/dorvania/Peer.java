package com.dorvania;

import com.dorvania.model.Model;
import com.dorvania.stubserver.StubServer;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Another user of the replacement server, talking to it over HTTP as a second client would. */
public final class Peer {

    private static final MediaType JSON = MediaType.parse("application/json");

    public final String id;
    private final String username;
    private final String url;
    private final String token;
    private final OkHttpClient client = new OkHttpClient();

    public Peer(StubServer server, String username) {
        this.id = server.getState().addAccount(username, "secret", "44", "77009" + Math.abs(username.hashCode() % 100000), true);
        this.username = username;
        this.url = server.getUrl();
        this.token = server.getState().newToken(id);
    }

    /** Logs this user in to the app through the model, as the log-in screen does. */
    public Peer logInApp() throws Exception {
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

    private String call(String method, String path, String json) throws IOException {
        Request request = new Request.Builder().url(url + path).header("access_token", token)
                .method(method, json == null ? null : RequestBody.create(JSON, json)).build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body().string();
            if (!response.isSuccessful()) throw new IOException(method + " " + path + ": " + response.code() + " " + body);
            return body;
        }
    }
}

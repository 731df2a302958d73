package com.dorvania;

import com.dorvania.model.Model;
import com.dorvania.model.toolbox.PreferenceUtils;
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
    private final String url;
    private final String token;
    private final OkHttpClient client = new OkHttpClient();

    public Peer(StubServer server, String username) {
        this.id = server.getState().addAccount(username, "secret", "44", "77009" + Math.abs(username.hashCode() % 100000), true);
        this.url = server.getUrl();
        this.token = server.getState().newToken(id);
    }

    /** Stores this user's login in the app, as a finished log-in does. */
    public Peer logInApp() {
        PreferenceUtils.getModelPreferences(Model.config().getContext()).edit()
                .putString("server-access-token", token)
                .putString("user-id", id)
                .putBoolean("account_validated", true)
                .commit();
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

/*
 * Turns an internal Request into an HttpURLConnection that is configured but not yet connected.
 * adapt joins the server address with the request path, applies fixed timeouts and turns caching
 * off, then sets the HTTP method and the content type, user agent and optional access token
 * headers. Writing the body and reading the response are left to the caller.
 */
package com.dorvania.model.internal.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvania.model.internal.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkRequestAdapter {
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String HEADER_ACCESS_TOKEN = "access_token";
    public static final int DEFAULT_CONNECTION_TIMEOUT = 10000;
    public static final int DEFAULT_READ_TIMEOUT = 30000;

    private static final String TAG = NetworkRequestAdapter.class.getName();
    private static boolean DEBUG = false;

    @NonNull
    public <T> HttpURLConnection adapt(@NonNull Request<T> request,
            @NonNull String serverAddress,
            @Nullable String accessToken,
            @NonNull String userAgent) throws IOException {

        String requestPath = request.getPath();
        // Adds the leading slash that the concatenation below relies on, e.g. "users" becomes
        // "/users"; a path that already starts with "/" is left as is.
        if (!requestPath.startsWith("/")) {
            requestPath = "/" + requestPath;
        }

        URL url = new URL(serverAddress + requestPath);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
        connection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
        connection.setDoInput(true);

        String method = request.getMethod();
        // Only POST and PUT enable output, which matches the methods for which
        // NetworkRequestHandler writes a body; for other methods output stays off.
        if ("POST".equals(method) || "PUT".equals(method)) {
            connection.setDoOutput(true);
        }

        connection.setUseCaches(false);
        connection.setRequestMethod(method);

        Request.Body body = request.getBody();

        if (body != null) {
            String contentType = body.getMimeType();
            if (contentType != null) {
                connection.setRequestProperty(HEADER_CONTENT_TYPE, contentType);
            }
        }

        if (DEBUG) {
            Log.d(TAG, "userAgent = " + userAgent);
        }
        connection.setRequestProperty(HEADER_USER_AGENT, userAgent);

        // When no token is given, the header is left off entirely rather than sent empty.
        if (accessToken != null) {
            connection.setRequestProperty(HEADER_ACCESS_TOKEN, accessToken);
        }

        return connection;
    }
}

/*
 * Runs an internal Request over HttpURLConnection. handleRequest checks connectivity, has
 * NetworkRequestAdapter build the connection with the resolved server and token, writes the body
 * for POST and PUT, then hands the connection to a NetworkResponseHandler chosen by the status
 * code. Failures caught along the way are recorded on the request with setError rather than
 * thrown, and each stage runs only while request.hasError() is false.
 */
package com.dorvania.model.internal.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.Configuration;
import com.dorvania.model.Model;
import com.dorvania.model.exception.NoNetworkException;
import com.dorvania.model.internal.InternalUtils;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.RequestHandler;
import com.dorvania.model.internal.model.SharedModelConfig;
import com.dorvania.model.toolbox.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

public class NetworkRequestHandler<ResultType> extends RequestHandler<ResultType> {
    private static final int TRANSMIT_BUFFER_SIZE = 4096;

    @NonNull
    private Context context;

    @NonNull
    private NetworkRequestAdapter requestAdapter;

    @NonNull
    private SharedModelConfig config;

    public NetworkRequestHandler(@NonNull Context context, @NonNull SharedModelConfig config) {
        this.context = context;
        this.config = config;

        requestAdapter = new NetworkRequestAdapter();
    }

    @Override
    public void handleRequest(@NonNull Request<ResultType> request) {
        // Check we have an Internet connection.
        if (!NetworkUtils.isOnline(context)) {
            // Fails fast, without opening a connection, when the device reports no network.
            request.setError(new NoNetworkException("No Internet connection available"));
            return;
        }

        final HttpURLConnection connection = prepareConnection(request);
        // prepareConnection records the error and returns null when adapt throws an IOException,
        // so either check stops here.
        if (request.hasError() || connection == null) {
            return;
        }

        // Send post body if POST or PUT request.
        String method = request.getMethod();
        if ("POST".equals(method) || "PUT".equals(method)) {
            handlePostOrPut(request, connection);
            if (request.hasError()) {
                return;
            }
        }

        // Get response.
        try {
            // Get response code. This ensures that the connection has connected.
            int responseCode = connection.getResponseCode();

            // Request succeeded.
            NetworkResponseHandler<ResultType> networkResponseHandler;
            // Only 2xx codes count as success, e.g. 201 or 204; any other code, such as 304, 404
            // or 500, goes to NetworkErrorResponseHandler.
            if (isSuccess(responseCode)) {
                networkResponseHandler = request.getNetworkResponseHandler();

                // A request without its own response handler gets the JSON handler by default.
                if (networkResponseHandler == null) {
                    networkResponseHandler = new NetworkJsonResponseHandler<>();
                }

            // Request failed.
            } else {
                networkResponseHandler = new NetworkErrorResponseHandler<>();
            }

            networkResponseHandler.handleResponse(connection, request);
        } catch (Exception e) {
            // Exceptions from reading the status or from either response handler end up as the
            // request's error.
            request.setError(e);
        }
    }

    private boolean isSuccess(int responseCode) {
        return (responseCode >= 200 && responseCode < 300);
    }

    @Nullable
    private <T> HttpURLConnection prepareConnection(Request<T> request) {
        // A per-request override server wins; otherwise the address from Configuration is used.
        String serverAddress = request.getOverrideServer();

        if (serverAddress == null) {
            serverAddress = Configuration.getServerAddress(context);
        }

        // Use access token from request by default.
        String accessToken = null;
        // A token is attached only when the request requires authorisation: the request's own
        // token is preferred and the shared config's is the fallback. Otherwise null is passed and
        // the adapter leaves the header off.
        if (request.getRequiresAuthorisation()) {
            if (request.getAccessToken() != null) {
                accessToken = request.getAccessToken();
            } else {
                accessToken = config.getAccessToken();
            }
        }

        // Build HttpURLConnection from request.
        HttpURLConnection connection = null;

        try {
            connection = requestAdapter.adapt(
                request,
                serverAddress,
                accessToken,
                Model.getUserAgent().format()
            );
        } catch (IOException e) {
            request.setError(e);
        }

        return connection;
    }

    private <T> void handlePostOrPut(@NonNull Request<T> request, @NonNull HttpURLConnection connection) {
        try {
            Request.Body requestBody = request.getBody();

            if (requestBody != null) {
                String body = requestBody.getBody();

                if (body != null) {
                    // Encode posted data with the default charset.
                    byte[] bodyData = body.getBytes(Charset.defaultCharset());
                    // Fixed-length mode is set from the encoded byte count, not the string length,
                    // because a multi-byte character counts as several bytes; it is set before
                    // getOutputStream opens the stream.
                    connection.setFixedLengthStreamingMode(bodyData.length);

                    // Write post data.
                    InputStream in = new BufferedInputStream(new ByteArrayInputStream(bodyData));
                    OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                    InternalUtils.copyStream(in, out, TRANSMIT_BUFFER_SIZE);
                }
            }

        } catch (IOException e) {
            request.setError(e);
        }
    }

}

package com.dorvania.model.internal.network;

import android.support.annotation.NonNull;

import com.dorvania.model.internal.InternalUtils;
import com.dorvania.model.internal.Request;
import com.dorvania.model.toolbox.NetworkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an error HTTP response into an exception chosen by status code and sets it as the
 * request's error. Nothing is thrown for the HTTP error itself.
 */
public class NetworkErrorResponseHandler<ResultType> implements NetworkResponseHandler<ResultType>
{
    private final static String UNKNOWN_ERROR = NetworkErrorResponseHandler.class.getSimpleName() + ": An unknown error occurred.";

    @Override
    public void handleResponse(@NonNull HttpURLConnection connection, @NonNull Request<ResultType> request) throws Exception
    {
        // Get the response code.
        int responseCode = connection.getResponseCode();

        // Find out the correct Exception we need to build
        // given the response code and set it as the
        // request's error.
        Exception exception = NetworkUtils.getExceptionFromNetworkResponseCode(responseCode, extractNetworkResponseMessage(connection));
        request.setError(exception);
    }

    @NonNull
    private String extractNetworkResponseMessage(HttpURLConnection connection) throws IOException
    {
        // The message falls back in order: error body, then status message, then UNKNOWN_ERROR.
        String errorString = InternalUtils.getString(connection.getErrorStream());
        if (errorString.isEmpty())
        {
            errorString = connection.getResponseMessage();
        }
        if (errorString == null || errorString.isEmpty())
        {
            errorString = UNKNOWN_ERROR;
        }
        else
        {
            try
            {
                JSONObject json = new JSONObject(errorString);
                // If the text is JSON with a "message" field, that field is used; otherwise the
                // raw text stays as it is.
                errorString = json.optString("message", errorString);
            }
            catch (JSONException e) {
                // If we failed to parse Json just use the error String in the message.
            }
        }
        return errorString;
    }
}

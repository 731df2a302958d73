/*
 * Adapts a DataSourceListener to Volley's success and error callbacks. Results pass straight
 * through. Errors are logged with the URL and, when the server answered, turned into an exception
 * built from the status code and the body's message. Such exceptions go first to
 * Model.config().handleNetworkException and reach the listener only if it returns false.
 */
package com.dorvania.model.internal.network;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dorvania.model.Model;
import com.dorvania.model.internal.DataSourceListener;
import com.dorvania.model.toolbox.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request response handler.
 * <p>
 * Forwards results and errors to the data source listener.
 */
class VolleyNetworkResponseHandler<T> implements Response.Listener<T>, Response.ErrorListener {
    private static final String TAG = VolleyNetworkResponseHandler.class.getSimpleName();
    private static final boolean DEBUG = true;

    private String url;
    private DataSourceListener<T> dataSourceListener;

    public VolleyNetworkResponseHandler(final String url, final DataSourceListener<T> dataSourceListener) {
        this.url = url;
        this.dataSourceListener = dataSourceListener;
    }

    /**
     * Handle Volley successful response by passing the result to the listener.
     */
    @Override
    public void onResponse(final T result) {
        dataSourceListener.onResponse(result);
    }


    /**
     * Handles Volley error.
     * <p>
     * Tries to extract error from server response content, otherwise returns status codes.
     */
    @Override
    public void onErrorResponse(final VolleyError error) {
        // DEBUG is a constant true, so every error is logged.
        if (DEBUG) logNetworkError(error);

        NetworkResponse response = error.networkResponse;

        // Without a network response, such as after a timeout or a lost connection, the Volley
        // error is passed on unchanged.
        if(response == null){
            dataSourceListener.onError(error);
        }else{
            Exception requestError = NetworkUtils.getExceptionFromNetworkResponseCode(response.statusCode, extractNetworkResponseMessage(response));

            // A true result means the config dealt with the error, and the listener then gets no
            // callback at all.
            if(!Model.config().handleNetworkException(requestError)){
                dataSourceListener.onError(requestError);
            }
        }
    }

    private String extractNetworkResponseMessage(final NetworkResponse response) {
        try {
            // A body {"message":"Expired"} yields "Expired". JSON without that key yields an empty
            // string from optString, and a body that is not a JSON object is logged and also
            // yields an empty string.
            return response == null ? "" : new JSONObject(new String(response.data)).optString("message");
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing response:", e);
        }
        return "";
    }

    private void logNetworkError(final VolleyError error) {
        Log.e(TAG, "onErrorResponse: " + url, error);
        NetworkResponse response = error.networkResponse;
        if(response != null) {
            Log.e(TAG, "onErrorResponse code: " + response.statusCode);

            if (response.data != null) {
                Log.e(TAG, "onErrorResponse data: " + new String(response.data));
            }

            if (response.headers != null) {
                Log.e(TAG, "onErrorResponse headers: " + response.headers);
            }
        }else if(error instanceof TimeoutError){
            Log.e(TAG, "onErrorResponse timeout");
        }
    }
}

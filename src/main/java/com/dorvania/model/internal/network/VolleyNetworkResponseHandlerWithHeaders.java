/*
 * Volley adapter for listeners that also implement ResponseListenerWithHeaders. Successful results
 * reach the listener together with the response headers through the two-argument onResponse. Error
 * handling matches the plain handler, except that the response headers are also passed when the
 * exception is built from the status code. The listener is held twice: as a DataSourceListener for
 * errors, and cast for header-aware results.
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

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request response handler that also provides headers from response.
 * <p>
 * Forwards results, headers and errors to the data source listener.
 */
class VolleyNetworkResponseHandlerWithHeaders<T> implements ResponseListenerWithHeaders<T>, Response.ErrorListener {
    private static final String TAG = VolleyNetworkResponseHandlerWithHeaders.class.getSimpleName();
    private static final boolean DEBUG = true;

    private String url;
    private DataSourceListener<T> dataSourceListener;
    private ResponseListenerWithHeaders<T> responseListenerWithHeaders;

    public VolleyNetworkResponseHandlerWithHeaders(final String url, final DataSourceListener<T> dataSourceListener) {
        this.url = url;
        this.dataSourceListener = dataSourceListener;

        // Rejects any other listener with an IllegalStateException before the cast; RequestBuilder
        // creates this handler only after the same instanceof test.
        if(!(dataSourceListener instanceof ResponseListenerWithHeaders)){
            throw new IllegalStateException("Data Source Listener is not an instance of ResponseListenerWithHeaders");
        }

        this.responseListenerWithHeaders = (ResponseListenerWithHeaders<T>) dataSourceListener;
    }

    /**
     * Ignored; results are delivered through the overload that carries the headers.
     */
    @Override
    public void onResponse(final T result) {}


    /**
     * Hands the decoded result and the response headers to the listener in one call.
     */
    @Override
    public void onResponse(final T result, final Map<String, String> headers) {
        responseListenerWithHeaders.onResponse(result, headers);
    }


    @Override
    public void onErrorResponse(final VolleyError error) {
        // DEBUG is a constant true, so every error is logged with its URL, status, body and
        // headers.
        if (DEBUG) logNetworkError(error);

        NetworkResponse response = error.networkResponse;

        if(response == null){
            dataSourceListener.onError(error);
        }else{
            Exception requestError = NetworkUtils.getExceptionFromNetworkResponseCode(response.statusCode, extractNetworkResponseMessage(response), response.headers);

            // If the config handles the exception, the listener gets no error callback.
            if(!Model.config().handleNetworkException(requestError)){
                dataSourceListener.onError(requestError);
            }
        }
    }

    private String extractNetworkResponseMessage(final NetworkResponse response) {
        try {
            // A missing "message" key and a body that is not a JSON object both give an empty
            // message; only the latter is logged.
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

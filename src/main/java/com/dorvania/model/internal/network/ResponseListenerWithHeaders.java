package com.dorvania.model.internal.network;

import com.android.volley.Response;

import java.util.Map;

/**
 * Volley response listener that includes retrieval of response headers
 */
public interface ResponseListenerWithHeaders<T> extends Response.Listener<T> {
    /**
     * Receives the decoded result together with the response headers.
     */
    public void onResponse(T response, Map<String, String> headers);
}

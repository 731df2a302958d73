/*
 * Holds the IOException from a failed web socket as its cause, along with the HTTP response passed
 * to the failure callback.
 */
package com.dorvania.app.rx;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Response;

public class WebSocketException extends Exception {
    private final Response response;

    WebSocketException(@NonNull IOException e, @NonNull Response response) {
        super(e);
        this.response = response;
    }

    /**
     * The response that triggered the error.
     */
    @NonNull
    public Response response() {
        return response;
    }
}

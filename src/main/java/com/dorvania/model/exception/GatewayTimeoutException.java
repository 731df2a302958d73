package com.dorvania.model.exception;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Error when a Gateway Timeout (504) is thrown, optionally carrying the response headers.
 */

public class GatewayTimeoutException extends ServerException {

    @Nullable
    private final Map<String, String> headers;

    /**
     * Status code is always 504. Headers are stored as given and may be null.
     */
    public GatewayTimeoutException(@NonNull String message, @Nullable Map<String, String> headers) {
        super(message, 504);
        this.headers = headers;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }
}

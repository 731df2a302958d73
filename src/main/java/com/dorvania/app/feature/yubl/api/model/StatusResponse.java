/*
 * Wraps a server status string and treats the response as successful only when that string equals
 * OK.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class StatusResponse {

    private static final String STATUS_OK = "OK";

    @NonNull public abstract String status();

    /**
     * The match is exact and case-sensitive, so "ok" or " OK" counts as failure.
     */
    public boolean isSuccess() {
        return status().equals(STATUS_OK);
    }

    /**
     * Builds an OK response through the generated AutoValue class.
     */
    @NonNull public static StatusResponse successResponse() {
        return new AutoValue_StatusResponse(STATUS_OK);
    }
}

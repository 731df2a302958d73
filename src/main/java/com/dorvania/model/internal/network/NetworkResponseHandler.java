/*
 * Contract for turning a connection's response into a result or an error on the given Request.
 */
package com.dorvania.model.internal.network;

import android.support.annotation.NonNull;

import com.dorvania.model.internal.Request;

import java.net.HttpURLConnection;

public interface NetworkResponseHandler<ResultType> {

    void handleResponse(@NonNull HttpURLConnection connection, @NonNull Request<ResultType> request)
            throws Exception;

}

package com.dorvania.model.internal.network;

import android.support.annotation.NonNull;

import com.dorvania.model.internal.InternalUtils;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.adapter.decoder.JsonDecoder;

import java.net.HttpURLConnection;

/**
 * Decodes a response body with the request's decoder and stores the result on the request.
 */
public class NetworkJsonResponseHandler<ResultType> implements NetworkResponseHandler<ResultType>
{
    @Override
    public void handleResponse(@NonNull HttpURLConnection connection, @NonNull Request<ResultType> request) throws Exception
    {
        JsonDecoder<ResultType> decoder = request.getDecoder();

        // If we have a decoder, let's go ahead and decode the response body
        // and then provide the decoded result to the request.
        // If we don't have a decoder, the result
        // won't be set but no exception will be thrown.
        if (decoder != null)
        {
            // The whole body is read into one string before decoding.
            String responseBody = InternalUtils.getString(connection.getInputStream());
            ResultType result = decoder.decode(responseBody);
            request.setResult(result);
        }
    }
}

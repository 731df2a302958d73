/*
 * Volley request that decodes the response body into T through a pluggable JsonDecoder and hands
 * the result to its listener, adding the response headers when the listener accepts them. Volley
 * calls parseNetworkResponse on a worker thread and deliverResponse afterwards, and the headers
 * field carries data from the first call to the second.
 */
package com.dorvania.model.internal.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorvania.model.internal.adapter.decoder.JsonDecoder;

import java.util.Map;

public class JsonDecoderRequest<T> extends ApiRequest<T>
{
    private Response.Listener<T> listener;
    private JsonDecoder<T> jsonDecoder;
    Map<String,String> headers;

    public JsonDecoderRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener, JsonDecoder<T> jsonDecoder)
    {
        super(method, url, errorListener);
        this.listener = listener;
        this.jsonDecoder = jsonDecoder;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        // Before anything save the response headers.
        headers = response.headers;

        // And now proceed further.
        Response<T> result = null;
        // Any failure, including a decoder exception, becomes a Volley error response instead of
        // escaping. The body bytes are turned into text with the platform default charset.
        try
        {
            String jsonResponse = new String(response.data);
            T decoded = jsonDecoder.decode(jsonResponse);
            result = Response.success(decoded, HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (Exception e)
        {
            result = Response.error(new VolleyError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response)
    {
        if (listener != null)
        {
            // Listeners of the headers-aware subtype also get the headers saved during parsing.
            if(listener instanceof ResponseListenerWithHeaders) {
                // Call the onResponse callback
                ((ResponseListenerWithHeaders) listener).onResponse(response,headers);
            } else {
                listener.onResponse(response);
            }
        }

    }
}

package com.dorvania.model.internal.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request carrying the headers and the string body set by RequestBuilder. The body is sent
 * as UTF-8; without a body content type Volley's default is used.
 */
public abstract class ApiRequest<T> extends Request<T>
{
    private static final Charset BODY_CHARSET = Charset.forName("UTF-8");

    private final Map<String, String> headers = new HashMap<>();
    private String body;
    private String bodyContentType;

    public ApiRequest(int method, String url, Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
    }

    /**
     * A repeated name replaces the earlier value.
     */
    public void putHeader(String name, String value)
    {
        headers.put(name, value);
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    public void setBodyContentType(String bodyContentType)
    {
        this.bodyContentType = bodyContentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        return headers;
    }

    @Override
    public String getBodyContentType()
    {
        return bodyContentType != null ? bodyContentType : super.getBodyContentType();
    }

    /**
     * Null when no body is set, so nothing is written.
     */
    @Override
    public byte[] getBody() throws AuthFailureError
    {
        return body != null ? body.getBytes(BODY_CHARSET) : null;
    }
}

package com.dorvania.model.internal;

/**
 * Generic over the response type T. Errors arrive as any Exception subtype.
 */
public interface DataSourceListener<T>
{
    /**
     * Callback for when the response is received
     */
    void onResponse(T response);

    /**
     * Callback for when an error occurs
     */
    void onError(Exception error);
}

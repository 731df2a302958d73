/*
 * Subscriber base that holds the Uri it is subscribed to and implements every callback as a no-op,
 * so subclasses override only what they need.
 */
package com.dorvania.model;

import android.net.Uri;

import java.util.Map;

public class BaseSubscriber<T> implements Subscriber<T>
{
    private Uri uri;

    @Override
    public Uri getUri()
    {
        return uri;
    }

    @Override
    public void setUri(Uri uri)
    {
        // Changing from one non-null Uri to another throws; setting null clears the Uri, and a
        // null Uri can always be replaced.
        if ( this.uri != null && uri != null )
        {
            throw new IllegalStateException("Already subscribed" + ", Existing = " + this.uri + " New = " + uri);
        }
        this.uri = uri;
    }

    @Override
    public void onUpdate(Uri nestedUri, T data)
    {
    }

    @Override
    public void onDelete(Uri nestedUri)
    {
    }

    @Override
    public void onError(Uri nestedUri, Throwable error)
    {
    }

    @Override
    public void onEvent(String event, Map<String, Property> params)
    {
    }

    @Override
    public void onComplete()
    {
    }
}

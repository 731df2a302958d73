/*
 * Subscriber that removes itself from Model after an error or a completion, so it serves a single
 * run.
 */
package com.dorvania.model;

import android.net.Uri;

public class CallbackSubscriber<T> extends BaseSubscriber<T>
{
    private static final String TAG = CallbackSubscriber.class.getSimpleName();

    @Override
    public void onError(Uri nestedUri, Throwable error)
    {
        super.onError(nestedUri, error);
        Model.unsubscribe(this);
    }

    @Override
    public void onComplete()
    {
        super.onComplete();
        Model.unsubscribe(this);
    }
}

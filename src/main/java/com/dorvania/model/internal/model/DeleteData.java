/*
 * Network callback for a delete: success notifies subscribers at the fixed Uri that its item was
 * deleted, ignoring the returned item, and failure sends the exception to the same Uri.
 */
package com.dorvania.model.internal.model;

import android.net.Uri;

import com.dorvania.model.internal.DataSourceListener;
import com.dorvania.model.internal.subscription.SubscriptionManager;

/**
 * Logic for a delete request
 */
public class DeleteData<T> implements DataSourceListener<T> {
    private Uri uri;
    private SubscriptionManager subscriptionManager;

    public DeleteData(Uri uri, SubscriptionManager subscriptionManager) {
        this.uri = uri;
        this.subscriptionManager = subscriptionManager;
    }

    @Override
    public void onResponse(T item) {
        subscriptionManager.notifyDelete(uri);
    }

    @Override
    public void onError(Exception e) {
        subscriptionManager.notifyError(uri, e);
    }

}

/*
 * Network callback for a read or update: the decoded item is published as an update at the fixed
 * Uri and errors go to the same Uri, as addUsersToConversation relies on.
 */
package com.dorvania.model.internal.model;

import android.net.Uri;

import com.dorvania.model.internal.DataSourceListener;
import com.dorvania.model.internal.subscription.SubscriptionManager;

/**
 * Logic for a get request
 */
public class GetData<T> implements DataSourceListener<T> {
    private Uri uri;
    private SubscriptionManager subscriptionManager;

    public GetData(Uri uri, SubscriptionManager subscriptionManager) {
        this.uri = uri;
        this.subscriptionManager = subscriptionManager;
    }

    @Override
    public void onResponse(T item) {
        subscriptionManager.notifyUpdate(uri, item);
    }

    @Override
    public void onError(Exception e) {
        subscriptionManager.notifyError(uri, e);
    }

}

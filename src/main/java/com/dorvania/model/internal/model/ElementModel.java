/*
 * Gives element subscriptions a Uri key: subscribing registers the subscriber under the Uri built
 * from the element id, the same key getUriForElement returns to callers.
 */
package com.dorvania.model.internal.model;

import android.net.Uri;

import com.dorvania.model.Element;
import com.dorvania.model.Subscriber;
import com.dorvania.model.internal.InternalUriBuilder;

public class ElementModel {

    private SharedModelConfig config;

    public ElementModel(SharedModelConfig config) {
        this.config = config;
    }

    public void subscribeToElement(String elementId, Subscriber<Element> subscriber) {
        Uri uri = getUriForElement(elementId);
        config.subscriptions().subscribe(uri, subscriber);
    }

    public Uri getUriForElement(String elementID) {
        return InternalUriBuilder.fromElement(elementID);
    }

}

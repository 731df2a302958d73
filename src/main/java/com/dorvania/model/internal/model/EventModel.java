/*
 * Registers a subscriber under the event Uri built from '*', unlike the single
 * 'conversation/leave' key ConversationModel subscribes to.
 */
package com.dorvania.model.internal.model;

import android.net.Uri;

import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Subscriber;
import com.dorvania.model.internal.InternalUriBuilder;

public class EventModel {

    private SharedModelConfig config;

    public EventModel(SharedModelConfig config) {
        this.config = config;
    }

    public void subscribeToAllEvents(Subscriber<RemoteEvent> subscriber) {
        Uri uri = InternalUriBuilder.fromEvent("*");
        config.subscriptions().subscribe(uri, subscriber);
    }

}

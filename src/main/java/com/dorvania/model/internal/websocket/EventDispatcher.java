/*
 * Decodes a JSON text message into a RemoteEvent and notifies Model subscribers, first on the
 * catch-all event URI and then on one URI chosen by the event type's prefix. The conversation and
 * user prefixes each have one exact type routed to its own fixed URI. Other yubl, element and user
 * events go to URIs keyed by the conversation, element or user id. Data that is null or fails to
 * decode is logged and dropped, and types with no matching prefix reach only the catch-all URI.
 */
package com.dorvania.model.internal.websocket;

import android.net.Uri;
import android.util.Log;

import com.dorvania.model.Model;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.internal.InternalUriBuilder;
import com.dorvania.model.internal.adapter.decoder.EventJsonDecoder;

public class EventDispatcher {

    private static final String TAG = EventDispatcher.class.getSimpleName();

    private static final EventJsonDecoder jsonAdapter = new EventJsonDecoder();

    /**
     * Every decoded event is sent here before type routing, so subscribers to this URI see every
     * type.
     */
    private Uri uriAllEvents = InternalUriBuilder.fromEvent("*");

    public void dispatch(String data) {
        RemoteEvent event = null;
        try {
            if (data != null) {
                event = jsonAdapter.decode(data);
            }
        } catch (Exception e) {
            Log.e(TAG, "dispatch", e);
        }

        if (event != null) {
            Model.notify(uriAllEvents, event);

            String name = event.getType();
            // The exact check sits inside the prefix check: "conversation/leave" goes to its own
            // URI, any other type starting with "conversation" goes to the shared conversation
            // URI.
            if (name.startsWith("conversation")) {
                if (name.equals("conversation/leave")) {
                    dispatchConversationLeaveEvent(event);
                } else {
                    dispatchConversationEvent(event);
                }
            } else if (name.startsWith("yubl")) {
                dispatchYublEvent(event);
            } else if (name.startsWith("element")) {
                dispatchElementEvent(event);
            } else if (name.startsWith("user")) {
                // Same pattern as conversations: "user/logout" has its own URI and other user
                // types are keyed by user id.
                if (name.equals("user/logout")) {
                    dispatchAutoLogoutEvent(event);
                } else {
                    dispatchUserEvent(event);
                }
            }
        }
    }

    public void dispatchConversationEvent(RemoteEvent event) {
        // All non-leave conversation events share this one URI, with no id in it.
        Uri uri = InternalUriBuilder.fromEvent("conversation");
        Model.notify(uri, event);
    }

    public void dispatchYublEvent(RemoteEvent event) {
        Uri uri = InternalUriBuilder.fromEvent("yubl", event.getConversationId());
        Model.notify(uri, event);
    }

    public void dispatchElementEvent(RemoteEvent event) {
        Uri uri = InternalUriBuilder.fromEvent("element", event.getElementId());
        Model.notify(uri, event);
    }

    public void dispatchUserEvent(RemoteEvent event) {
        Uri uri = InternalUriBuilder.fromEvent("user", event.getUserId());
        Model.notify(uri, event);
    }

    public void dispatchAutoLogoutEvent(RemoteEvent event) {
        Uri uri = InternalUriBuilder.fromEvent("user/logout");
        Model.notify(uri, event);
    }

    public void dispatchConversationLeaveEvent(RemoteEvent event) {
        Uri uri = InternalUriBuilder.fromEvent("conversation/leave");
        Model.notify(uri, event);
    }
}

/*
 * Abstract conversation event with a required added_by and a users list. The Gson deserializer
 * redirects parsing to AutoValue_ConversationNewEvent, the concrete type.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializer;

import java.util.List;

public abstract class ConversationNewEvent extends ConversationEvent {
    @NonNull
    public abstract String added_by();

    @NonNull
    public abstract List<String> users();

    @NonNull
    static JsonDeserializer<ConversationNewEvent> getDeserializer() {
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_ConversationNewEvent.class);
    }
}

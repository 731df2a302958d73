/*
 * Abstract conversation event carrying a required list of user strings. Its Gson deserializer
 * delegates the field mapping to AutoValue_ConversationLeaveEvent.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializer;

import java.util.List;

public abstract class ConversationLeaveEvent extends ConversationEvent {
    @NonNull
    public abstract List<String> users();

    @NonNull
    static JsonDeserializer<ConversationLeaveEvent> getDeserializer() {
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_ConversationLeaveEvent.class);
    }
}

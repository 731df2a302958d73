/*
 * Abstract conversation event with a required added_by and a users list. getDeserializer makes the
 * Gson context build the concrete class, so parsing never recurses into the abstract type.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializer;

import java.util.List;

public abstract class ConversationJoinEvent extends ConversationEvent {
    @NonNull
    public abstract String added_by();

    @NonNull
    public abstract List<String> users();

    @NonNull
    static JsonDeserializer<ConversationJoinEvent> getDeserializer() {
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_ConversationJoinEvent.class);
    }
}

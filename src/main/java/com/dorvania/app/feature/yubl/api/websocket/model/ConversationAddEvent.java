/*
 * Abstract conversation event with a required added_by string. Its Gson deserializer hands the
 * JSON to the concrete AutoValue_ConversationAddEvent class.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializer;

public abstract class ConversationAddEvent extends ConversationEvent {
    @NonNull
    public abstract String added_by();

    @NonNull
    static JsonDeserializer<ConversationAddEvent> getDeserializer() {
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_ConversationAddEvent.class);
    }
}

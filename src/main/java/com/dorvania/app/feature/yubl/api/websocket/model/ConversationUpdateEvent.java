/*
 * Conversation event adding no fields beyond conversation_id. Its deserializer only redirects Gson
 * to the concrete implementation class.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializer;

public abstract class ConversationUpdateEvent extends ConversationEvent {
    @NonNull
    static JsonDeserializer<ConversationUpdateEvent> getDeserializer() {
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_ConversationUpdateEvent.class);
    }
}

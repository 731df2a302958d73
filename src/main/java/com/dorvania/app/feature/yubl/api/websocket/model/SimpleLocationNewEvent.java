/*
 * Immutable element event. Its JSON is parsed by delegating to the AutoValue-generated
 * implementation.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class SimpleLocationNewEvent extends YublElementEvent {

    @NonNull
    static JsonDeserializer<SimpleLocationNewEvent> getDeserializer() {
        // Delegation goes through the context, so nested values use the same Gson configuration.
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_SimpleLocationNewEvent.class);
    }
}

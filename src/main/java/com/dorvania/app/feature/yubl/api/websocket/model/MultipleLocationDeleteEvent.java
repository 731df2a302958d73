/*
 * Element event with no fields of its own. It is deserialized from JSON as its AutoValue-generated
 * implementation.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class MultipleLocationDeleteEvent extends YublElementEvent {

    @NonNull
    static JsonDeserializer<MultipleLocationDeleteEvent> getDeserializer() {
        // The context applies whatever adapters Gson holds for the generated class and its
        // inherited properties.
        return (json, typeOfT, context) -> context.deserialize(json,
                AutoValue_MultipleLocationDeleteEvent.class);
    }
}

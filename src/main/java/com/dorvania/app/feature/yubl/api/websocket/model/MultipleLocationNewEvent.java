/*
 * Immutable element event. It is parsed from JSON by handing the JSON to the generated AutoValue
 * subclass.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class MultipleLocationNewEvent extends YublElementEvent {

    @NonNull
    static JsonDeserializer<MultipleLocationNewEvent> getDeserializer() {
        // The method is package-private, so only code in this package can obtain and register this
        // deserializer.
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_MultipleLocationNewEvent.class);
    }
}

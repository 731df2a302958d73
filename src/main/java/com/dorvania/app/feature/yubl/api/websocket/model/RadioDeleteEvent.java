/*
 * Radio event that inherits a child element id and a count. It is deserialized into its AutoValue
 * class.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class RadioDeleteEvent extends RadioElementEvent {

    @NonNull
    static JsonDeserializer<RadioDeleteEvent> getDeserializer() {
        // Each call returns a new stateless lambda that targets the generated class.
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_RadioDeleteEvent.class);
    }
}

/*
 * Element event with no added fields. The static Gson deserializer turns its JSON into the
 * AutoValue-generated class.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class SimpleLocationDeleteEvent extends YublElementEvent {

    @NonNull
    static JsonDeserializer<SimpleLocationDeleteEvent> getDeserializer() {
        // The lambda holds no state, so one instance can be shared.
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_SimpleLocationDeleteEvent.class);
    }
}

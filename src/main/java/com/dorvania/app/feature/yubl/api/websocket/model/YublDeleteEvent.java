/*
 * Delete event carrying only the non-null yubl_id; it extends Event directly and is built from an
 * event's metadata object by YublEventDeserializer.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class YublDeleteEvent extends Event {

    @NonNull
    static JsonDeserializer<YublDeleteEvent> getDeserializer() {
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_YublDeleteEvent.class);
    }

    @NonNull
    public abstract String yubl_id();
}

/*
 * Event announcing a new yubl, adding the creator's id and a has_call flag to the inherited
 * yubl_id; YublEventDeserializer reads these from the event's metadata.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class YublNewEvent extends YublEvent {

    @NonNull
    static JsonDeserializer<YublNewEvent> getDeserializer() {
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_YublNewEvent.class);
    }

    public abstract boolean has_call();

    @NonNull
    public abstract String creator_id();
}

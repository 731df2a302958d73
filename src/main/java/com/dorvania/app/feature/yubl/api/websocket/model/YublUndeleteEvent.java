/*
 * Undelete event with no fields beyond the inherited yubl_id; its deserializer reads metadata into
 * AutoValue_YublUndeleteEvent, since the abstract class cannot be instantiated.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

import android.support.annotation.NonNull;

@AutoValue
public abstract class YublUndeleteEvent extends YublEvent {

    @NonNull
    static JsonDeserializer<YublUndeleteEvent> getDeserializer() {
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_YublUndeleteEvent.class);
    }
}

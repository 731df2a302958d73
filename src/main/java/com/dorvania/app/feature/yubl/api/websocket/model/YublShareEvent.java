/*
 * Share event for a yubl, adding non-null user_id, parent_id and channel to the inherited yubl_id;
 * its getDeserializer reads all of these into the concrete AutoValue_YublShareEvent.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class YublShareEvent extends YublEvent {

    @NonNull
    static JsonDeserializer<YublShareEvent> getDeserializer() {
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_YublShareEvent.class);
    }

    @NonNull
    public abstract String user_id();

    @NonNull
    public abstract String parent_id();

    @NonNull
    public abstract String channel();
}

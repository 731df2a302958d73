/*
 * Immutable user event. The static deserializer parses its JSON into the AutoValue-generated
 * class.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class FollowersRequestEvent extends UserEvent {

    @NonNull
    static JsonDeserializer<FollowersRequestEvent> getDeserializer() {
        // The lambda ignores typeOfT, so the target is always the generated concrete class.
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_FollowersRequestEvent.class);
    }
}

/*
 * Value type that adds nothing to UserEvent. It is read from JSON through its generated AutoValue
 * class.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class FollowersNewEvent extends UserEvent {

    @NonNull
    static JsonDeserializer<FollowersNewEvent> getDeserializer() {
        // The context fills the generated subclass's properties, including the required user id,
        // using the same Gson setup.
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_FollowersNewEvent.class);
    }
}

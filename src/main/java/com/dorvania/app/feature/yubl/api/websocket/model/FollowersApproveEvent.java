/*
 * Immutable user event that adds no fields to those it inherits. Its Gson deserializer builds the
 * AutoValue-generated subclass from JSON.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class FollowersApproveEvent extends UserEvent {

        @NonNull
        static JsonDeserializer<FollowersApproveEvent> getDeserializer() {
            // This passes the generated class rather than this abstract type, because Gson cannot
            // instantiate an abstract class.
            return (json, typeOfT, context) -> context.deserialize(json, AutoValue_FollowersApproveEvent.class);
        }
    }

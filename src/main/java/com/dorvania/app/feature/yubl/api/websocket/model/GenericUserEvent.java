/*
 * User event with only inherited fields. Gson turns the JSON into its AutoValue implementation.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class GenericUserEvent extends UserEvent {

        @NonNull
        static JsonDeserializer<GenericUserEvent> getDeserializer() {
            // Passing the abstract type here could send Gson back into this same deserializer, if
            // the deserializer is registered for that type.
            return (json, typeOfT, context) -> context.deserialize(json, AutoValue_GenericUserEvent.class);
        }
    }

/*
 * Plain Event rather than UserEvent, so no user id is required. It is parsed into its AutoValue
 * class.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class LogoutEvent extends Event {

        @NonNull
        static JsonDeserializer<LogoutEvent> getDeserializer() {
            // The JSON is handed straight to the generated class through the deserialization
            // context.
            return (json, typeOfT, context) -> context.deserialize(json, AutoValue_LogoutEvent.class);
        }
    }

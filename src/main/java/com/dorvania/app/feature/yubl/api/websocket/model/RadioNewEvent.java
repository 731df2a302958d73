/*
 * Radio element event. A Gson deserializer parses it from JSON into its AutoValue implementation.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class RadioNewEvent extends RadioElementEvent {

    @NonNull
    static JsonDeserializer<RadioNewEvent> getDeserializer() {
        // Any missing non-null property, such as the child element id, is checked when the
        // generated class is built.
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_RadioNewEvent.class);
    }
}

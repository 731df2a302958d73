/*
 * Element event with no fields of its own. It is built from JSON as its generated AutoValue
 * subclass.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.gson.JsonDeserializer;

@AutoValue
public abstract class StickerInteractEvent extends YublElementEvent {

        @NonNull
        static JsonDeserializer<StickerInteractEvent> getDeserializer() {
            // The generated class is the target because this abstract type has no constructor Gson
            // can use.
            return (json, typeOfT, context) -> context.deserialize(json, AutoValue_StickerInteractEvent.class);
        }
    }

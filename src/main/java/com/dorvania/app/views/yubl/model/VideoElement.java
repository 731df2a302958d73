/*
 * Video element with a required asset URL; its deserializer has Gson build the generated concrete
 * class, since the abstract type cannot be instantiated.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializer;

/**
 * A representation of a video element.
 *
 * @see Element
 */
@SuppressWarnings("unused")
public abstract class VideoElement extends Element {

    @NonNull
    public abstract String assetUrl ();

    @NonNull
    public static JsonDeserializer<VideoElement> getDeserializer() {
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_VideoElement.class);
    }

}

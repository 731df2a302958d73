/*
 * Web link element pairing a required address with display text; deserialization goes through the
 * generated concrete class.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonDeserializer;
import com.dorvania.app.data.api.json.AutoGson;

/**
 * A representation of a web link element.
 *
 * @see Element
 */
@SuppressWarnings("unused")
@AutoGson
public abstract class WebLinkElement extends Element implements Text, ColorElement {

    @NonNull
    public abstract String address ();

    @Override
    @NonNull
    public abstract String text ();

    /**
     * Redeclared nullable here, so a link may arrive without a colour and readers must check for
     * null.
     */
    @Override
    @Nullable
    public abstract String color ();

    @NonNull
    public static JsonDeserializer<WebLinkElement> getDeserializer() {
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_WebLinkElement.class);
    }

}

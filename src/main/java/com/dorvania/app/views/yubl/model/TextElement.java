/*
 * Text element adding a required justification to text and colour properties; its deserializer
 * maps JSON onto the generated concrete class, since Gson cannot build the abstract type.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializer;

/**
 * A representation of a text element.
 *
 * @see Element
 */
@SuppressWarnings("unused")
public abstract class TextElement extends Element implements Text, ColorElement {

    @NonNull
    public abstract String justification ();

    @NonNull
    public static JsonDeserializer<TextElement> getDeserializer() {
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_TextElement.class);
    }

}

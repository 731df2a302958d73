package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializer;

import java.util.List;

/**
 * A group of radio option elements.
 *
 * @see Element
 */
@SuppressWarnings("unused")
public abstract class RadioGroupElement extends Element {

    @NonNull
    public static JsonDeserializer<RadioGroupElement> getDeserializer() {
        // Deserializes into the generated AutoValue subclass, since Gson cannot instantiate this
        // abstract type itself.
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_RadioGroupElement.class);
    }

    /**
     * The list of radio elements
     */
    @NonNull
    public abstract List<RadioOptionElement> elements ();

}

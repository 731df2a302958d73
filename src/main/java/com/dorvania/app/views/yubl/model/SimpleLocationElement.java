/*
 * Location element carrying a place name, address, coordinates and whether it marks the user's own
 * position; its deserializer hands the JSON to Gson as the generated concrete class, since the
 * abstract type cannot be instantiated.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializer;

/**
 * A representation of a location element.
 *
 * @see Element
 */
@SuppressWarnings("unused")
public abstract class SimpleLocationElement extends Element implements Button {

    @NonNull
    public static JsonDeserializer<SimpleLocationElement> getDeserializer() {
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_SimpleLocationElement.class);
    }

    @NonNull
    public abstract String name ();

    @NonNull
    public abstract String address ();

    public abstract double latitude ();

    public abstract double longitude ();

    public abstract boolean isUserLocation ();

}

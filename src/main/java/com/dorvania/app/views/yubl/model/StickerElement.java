package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializer;

/**
 * A representation of a sticker element.
 *
 * @see Element
 */
@SuppressWarnings("unused")
public abstract class StickerElement extends Element {

    /**
     * Returns the part after the first '|'. For example, "pack|abc" gives "abc", and a value
     * without '|' is returned unchanged.
     */
    @NonNull
    public String assetId () {
        String assetId = assetIdentifier();
        // Strip the source prefix up to the first '|', if present.
        if (assetId.contains("|")) {
            // Only the first '|' is cut, so "a|b|c" gives "b|c". A trailing '|' leaves an empty
            // string.
            assetId = assetId.substring(assetId.indexOf("|") + 1);
        }
        return assetId;
    }

    /**
     * The raw asset identifier, which may be prefixed with its source and a '|'.
     *
     * @return - string of the raw asset identifier
     */
    @NonNull
    protected abstract String assetIdentifier ();

    @NonNull
    public static JsonDeserializer<StickerElement> getDeserializer() {
        return (json, typeOfT, context) -> context.deserialize(json, AutoValue_StickerElement.class);
    }
}

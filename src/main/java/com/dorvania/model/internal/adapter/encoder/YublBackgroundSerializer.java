/*
 * Gson serializer that writes a Background as an object with "color" and "url", passing the color
 * through InternalUtils.hashColor first.
 */
package com.dorvania.model.internal.adapter.encoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dorvania.model.Background;
import com.dorvania.model.internal.InternalUtils;

import java.lang.reflect.Type;

class YublBackgroundSerializer implements JsonSerializer<Background> {

    @Override
    public JsonElement serialize(Background src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // YublJsonEncoder registers this class for Background fields; its summary's
        // backgroundColor applies the same hashColor conversion on its own.
        String color = InternalUtils.hashColor(src.getColor());
        jsonObject.addProperty("color", color);
        jsonObject.addProperty("url", src.getUrl());
        return jsonObject;
    }
}

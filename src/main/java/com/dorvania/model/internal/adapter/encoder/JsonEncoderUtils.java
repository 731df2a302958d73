/*
 * Converts Property trees into Gson elements. Maps become objects, lists become arrays, and
 * strings, numbers and booleans become primitives, with recursion through nested maps and lists.
 */
package com.dorvania.model.internal.adapter.encoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.dorvania.model.Property;

import java.util.List;
import java.util.Map;

final class JsonEncoderUtils {

    private JsonEncoderUtils() { }

    /**
     * The output keys follow the map's own iteration order.
     */
    protected static JsonObject serializeMap(Map<String, Property> properties) {
        JsonObject jsonObject = new JsonObject();
        for (Map.Entry<String, Property> entry : properties.entrySet()) {
            String key = entry.getKey();
            Property property = entry.getValue();
            JsonElement serializedObject = serializeProperty(property);
            if (serializedObject != null) {
                jsonObject.add(key, serializedObject);
            }
        }
        return jsonObject;
    }

    protected static JsonElement serializeProperty(Property property) {
        JsonElement je = null;
        // A transient property, or one that is none of the five kinds, gives null, and both
        // callers then drop that key or list item; for example, a map whose only entry is
        // transient serializes to {}.
        if (!property.isTransient()) {
            if (property.isString()) {
                je = new JsonPrimitive(property.asString());
            } else if (property.isNumber()) {
                je = new JsonPrimitive(property.asNumber());
            } else if (property.isBoolean()) {
                je = new JsonPrimitive(property.asBoolean());
            } else if (property.isList()) {
                je = serializeList(property.asList());
            } else if (property.isMap()) {
                je = serializeMap(property.asMap());
            }
        }
        return je;
    }

    protected static JsonArray serializeList(List<Property> propertyList) {
        JsonArray jsonElements = new JsonArray();
        for (Property property : propertyList) {
            JsonElement je = serializeProperty(property);
            if (je != null) {
                jsonElements.add(je);
            }
        }
        return jsonElements;
    }
}

/*
 * Decodes a JSON object into a State that holds a map of Property values. Gson parses the text
 * and, for the Map<String, Property> type, passes the tree to PropertyMapDeserializer, which
 * builds the map through JsonDecoderUtils.deserializeJsonObject.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dorvania.model.Property;
import com.dorvania.model.State;

import java.lang.reflect.Type;
import java.util.Map;

public class StateJsonDecoder implements JsonDecoder<State> {
    @Override
    public State decode(String json) throws Exception {
        Type mapType = new TypeToken<Map<String, Property>>(){}.getType();
        Gson gson = new GsonBuilder().registerTypeAdapter(mapType, new PropertyMapDeserializer()).create();
        Map<String, Property> propertyMap = gson.fromJson(json, mapType);
        return new State(propertyMap);
    }

    private class PropertyMapDeserializer implements JsonDeserializer<Map<String, Property>> {
        @Override
        public Map<String, Property> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Map<String, Property> map = null;
            // A top-level value that is not an object, such as an array, yields a null map, and
            // decode passes that null to State unchanged.
            if (json != null && json.isJsonObject()) {
                map = JsonDecoderUtils.deserializeJsonObject(json.getAsJsonObject());
            }
            return map;
        }

    }
}

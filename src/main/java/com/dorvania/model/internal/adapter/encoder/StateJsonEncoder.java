/*
 * Serializes a State's property map to JSON text. The map is wrapped in PropertyMapWrapper so that
 * Gson meets it as a field of the registered Map<String, Property> type and sends it through
 * PropertyMapSerializer. The resulting "propertyMap" member is then taken back out of the tree.
 */
package com.dorvania.model.internal.adapter.encoder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.dorvania.model.Property;
import com.dorvania.model.State;

import java.lang.reflect.Type;
import java.util.Map;

public class StateJsonEncoder implements JsonEncoder<State> {
    @Override
    public String encode(State state) throws Exception {
        Type mapType = new TypeToken<Map<String, Property>>(){}.getType();
        Gson gson = new GsonBuilder().registerTypeAdapter(mapType, new PropertyMapSerializer()).create();
        JsonElement jsonElement = gson.toJsonTree(new PropertyMapWrapper(state.properties()));
        // The key is the wrapper's field name under Gson's default naming, so renaming that field
        // also requires changing this string.
        JsonElement element = jsonElement.getAsJsonObject().get("propertyMap");
        return element.toString();
    }

    private class PropertyMapSerializer implements JsonSerializer<Map<String, Property>> {
        @Override
        public JsonElement serialize(Map<String, Property> src, Type typeOfSrc, JsonSerializationContext context) {
            /*
                JsonEncoderUtils builds a JsonObject out of the map of Properties.
                A null map gives null.
             */
            JsonElement json = null;
            if (src != null) {
                json = JsonEncoderUtils.serializeMap(src);
            }
            return json;
        }
    }

    /**
     * Gives the map a declared generic field type that Gson can match against the adapter
     * registered for mapType.
     */
    private class PropertyMapWrapper {
        private Map<String, Property> propertyMap;

        public PropertyMapWrapper(Map<String, Property> propertyMap) {
            this.propertyMap = propertyMap;
        }
    }
}

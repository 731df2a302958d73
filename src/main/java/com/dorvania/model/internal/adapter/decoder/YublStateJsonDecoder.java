/*
 * Reads the "elements" array of a JSON object and turns each object entry into an ElementState,
 * built from the property map returned by JsonDecoderUtils.decodePropertyMap.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.dorvania.model.ElementState;
import com.dorvania.model.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YublStateJsonDecoder implements JsonDecoder<List<ElementState>> {
    @Override
    public List<ElementState> decode(String json) throws Exception {
        // Stays null when "elements" is missing or is not an array, so callers get null rather
        // than an empty list; an empty array gives an empty list.
        List<ElementState> elementStates = null;
        JSONObject jsonObject = new JSONObject(json);
        JSONArray array = jsonObject.optJSONArray("elements");
        if (array != null) {
            int size = array.length();
            elementStates = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Entries that are not objects are skipped, so the list can be shorter than the
                // array.
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    Map<String, Property> propertyMap = JsonDecoderUtils.decodePropertyMap(object);
                    ElementState state = new ElementState(propertyMap);
                    elementStates.add(state);
                }
            }
        }
        return elementStates;
    }
}

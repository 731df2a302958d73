/*
 * Turns a pack JSON object into a Pack. The id and thumb are copied as strings and default to
 * empty. Each entry of the "elements" array is handed to PackElementJsonDecoder as its own JSON
 * text.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.dorvania.model.packs.Pack;
import com.dorvania.model.packs.PackElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackJsonDecoder implements JsonDecoder<Pack> {

    @Override
    public Pack decode(String json) throws Exception {
        Pack pack = new Pack();
        JSONObject jsonObject = new JSONObject(json);
        pack.setId(jsonObject.optString("id", ""));
        pack.setThumb(jsonObject.optString("thumb", ""));
        // getJSONArray throws if "elements" is missing or is not an array, so such a pack fails to
        // decode rather than coming back with no elements.
        JSONArray elementsJSONArr = jsonObject.getJSONArray("elements");
        int size = elementsJSONArr.length();
        List<PackElement> elements = new ArrayList<>(size);
        PackElementJsonDecoder elementJsonDecoder = new PackElementJsonDecoder();
        for (int i = 0; i < size; i++) {
            JSONObject elementJSON = elementsJSONArr.getJSONObject(i);
            elements.add(elementJsonDecoder.decode(elementJSON.toString()));
        }
        pack.setElements(elements);
        return pack;
    }
}

/*
 * Decodes a JSON array into a list of Element, in array order, with each object entry built by
 * JsonDecoderUtils.decodeElement.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.dorvania.model.Element;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YublElementsJsonDecoder implements JsonDecoder<List<Element>> {
    @Override
    public List<Element> decode(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        int size = array.length();
        List<Element> elementList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            JSONObject elementObject = array.optJSONObject(i);
            // Entries that are not objects, such as numbers or nested arrays, are skipped rather
            // than failing the decode.
            if (elementObject != null) {
                Element element = JsonDecoderUtils.decodeElement(elementObject);
                elementList.add(element);
            }
        }
        return elementList;
    }
}

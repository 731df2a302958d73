/*
 * Decodes a JSON array of relationship objects into a list, in array order, by handing each object
 * to JsonDecoderUtils.decodeRelationship.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.dorvania.model.Relationship;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationshipDecoder implements JsonDecoder<List<Relationship>> {
    @Override
    public List<Relationship> decode(String json) throws Exception {
        // Null or empty text is rejected before parsing; later, any array entry that is not an
        // object makes getJSONObject throw and aborts the whole list.
        if (json == null || json.length() == 0) throw new IllegalArgumentException("Unable to parse empty json");

        JSONArray jsonArray = new JSONArray(json);
        int size = jsonArray.length();
        List<Relationship> relationships = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Relationship relationship = JsonDecoderUtils.decodeRelationship(jsonObject);
            relationships.add(relationship);
        }
        return relationships;
    }
}

/*
 * Decodes one pack element from a raw JSON string. Missing id, type and thumb become "", and the
 * optional "data" object becomes a property map through JsonDecoderUtils. Malformed JSON makes the
 * JSONObject constructor throw JSONException to the caller.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.dorvania.model.Property;
import com.dorvania.model.packs.PackElement;

import java.util.Map;

import org.json.JSONObject;

/**
 * Decodes a {@link PackElement} from JSON.
 */
public class PackElementJsonDecoder implements JsonDecoder<PackElement> {
    @Override
    public PackElement decode(String raw) throws Exception {
        JSONObject jsonObject = new JSONObject(raw);

        PackElement packElement = new PackElement();
        packElement.setId(jsonObject.optString("id", ""));
        packElement.setType(jsonObject.optString("type", ""));
        packElement.setThumb(jsonObject.optString("thumb", ""));

        JSONObject dataJSON = jsonObject.optJSONObject("data");
        // Data is set only when "data" is an object, so otherwise it keeps PackElement's default.
        if(dataJSON != null) {
            Map<String, Property> data = JsonDecoderUtils.decodePropertyMap(dataJSON);
            packElement.setData(data);
        }

        return packElement;
    }
}

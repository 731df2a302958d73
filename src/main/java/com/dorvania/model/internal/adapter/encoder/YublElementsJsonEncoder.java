/*
 * Encodes an Elements collection to JSON array text by calling YublElementsSerializer directly,
 * without building a Gson instance.
 */
package com.dorvania.model.internal.adapter.encoder;

import com.google.gson.JsonElement;
import com.dorvania.model.Elements;

public class YublElementsJsonEncoder implements JsonEncoder<Elements> {
    @Override
    public String encode(Elements object) throws Exception {
        JsonElement element = new YublElementsSerializer().serializeElements(object);
        return element.toString();
    }
}

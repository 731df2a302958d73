/*
 * Parses a JSON object into a SuccessResult via JsonDecoderUtils.decodeSuccessResult, and rejects
 * null or empty text with IllegalArgumentException before parsing.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.dorvania.model.SuccessResult;

import org.json.JSONObject;

public class SuccessResultJsonDecoder implements JsonDecoder<SuccessResult> {
    @Override
    public SuccessResult decode(String json) throws Exception {
        if (json == null || json.length() == 0)
            throw new IllegalArgumentException("Unable to parse empty json");

        JSONObject jsonObject = new JSONObject(json);
        return JsonDecoderUtils.decodeSuccessResult(jsonObject);
    }
}

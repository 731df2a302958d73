/*
 * Parses non-empty JSON text into an object for JsonDecoderUtils.decodeFollowResult; null or empty
 * input throws IllegalArgumentException.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.dorvania.model.FollowResult;

import org.json.JSONObject;

public class FollowResultJsonDecoder implements JsonDecoder<FollowResult> {

  @Override
  public FollowResult decode(String json) throws Exception {

    FollowResult result = null;
    if (json != null && json.length() != 0) {
      JSONObject jsonObject = new JSONObject(json);
      result = JsonDecoderUtils.decodeFollowResult(jsonObject);
    } else {
      throw new IllegalArgumentException("Unable to parse empty json");
    }

    return result;
  }
}

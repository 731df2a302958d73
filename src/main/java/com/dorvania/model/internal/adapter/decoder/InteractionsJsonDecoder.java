/*
 * Parses the text as a JSON array and leaves all per-item decoding to
 * JsonDecoderUtils.decodeInteractions; text that is not an array throws JSONException.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.dorvania.model.Interaction;

import java.util.List;

import org.json.JSONArray;

public class InteractionsJsonDecoder implements JsonDecoder<List<Interaction>> {

  @Override
  public List<Interaction> decode(String json) throws Exception {
    JSONArray jsonArray = new JSONArray(json);
    return JsonDecoderUtils.decodeInteractions(jsonArray);
  }
}

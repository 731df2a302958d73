/*
 * Builds a Crowd from a JSON array of user objects, decoding each one with
 * JsonDecoderUtils.decodeUser; null or empty input throws IllegalArgumentException.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.dorvania.model.Crowd;
import com.dorvania.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrowdJsonDecoder implements JsonDecoder<Crowd> {

  @Override
  public Crowd decode(String json) throws Exception {
    Crowd crowd = null;
    if (json != null && json.length() != 0) {
      JSONArray jsonArray = new JSONArray(json);
      int size = jsonArray.length();
      List<User> userList = new ArrayList<>(size);
      for (int i = 0; i < size; ++i) {
        // Entries that are not objects, such as a bare string, are skipped, so the crowd can hold
        // fewer users than the array has entries.
        JSONObject object = jsonArray.optJSONObject(i);
        if (object != null) {
          User user = JsonDecoderUtils.decodeUser(object);
          userList.add(user);
        }
      }
      crowd = new Crowd(userList);
    } else {
      throw new IllegalArgumentException("Unable to parse empty json");
    }

    return crowd;
  }
}

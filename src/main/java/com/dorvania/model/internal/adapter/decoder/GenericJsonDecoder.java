/*
 * Maps JSON onto the class given at construction by Gson reflection, creating a new Gson for each
 * call; null or empty input throws JsonParseException rather than yielding null.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GenericJsonDecoder<T> implements JsonDecoder<T> {

  private Class<T> clazz;

  public GenericJsonDecoder(Class<T> clazz) {
    this.clazz = clazz;
  }

  @Override
  public T decode(String json) throws Exception {
    T data = null;
    if (json != null && json.length() != 0) {
      Gson gson = new Gson();
      data = gson.fromJson(json, clazz);
    } else {
      throw new JsonParseException("Unable to parse empty json");
    }
    return data;
  }
}

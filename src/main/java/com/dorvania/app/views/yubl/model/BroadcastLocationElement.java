/*
 * Element for a location button that also has button vote state, adding latitude and longitude.
 * Its public deserializer tells Gson to parse it as AutoValue_BroadcastLocationElement, because
 * the abstract class cannot be built directly.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializer;

public abstract class BroadcastLocationElement extends Element implements Button {
  public abstract double latitude();

  public abstract double longitude();

  @NonNull
  public static JsonDeserializer<BroadcastLocationElement> getDeserializer() {
    return (json, typeOfT, context) ->
        context.deserialize(json, AutoValue_BroadcastLocationElement.class);
  }
}

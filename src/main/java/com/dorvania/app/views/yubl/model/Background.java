/*
 * Abstract model of a background with a required color and an optional URL. Its private
 * deserializer hands JSON for this abstract type to Gson as AutoValue_Background.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonDeserializer;
import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class Background {
  @NonNull public abstract String color();

  @Nullable public abstract String url();

  @NonNull
  private static JsonDeserializer<Background> getDeserializer() {
    return
        (json, typeOfT, context) -> context.deserialize(json, AutoValue_Background.class);
  }
}

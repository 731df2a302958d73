/*
 * Pairs a push provider name with a token; newInstance rejects null for either.
 */
package com.dorvania.app.analytics.bigquery.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

/**
 * Push notification provider and token.
 */
@SuppressWarnings({"CanBeFinal", "unused"})
@AutoGson
public abstract class PushNotificationData {
  @NonNull
  abstract String provider();
  @NonNull
  abstract String token();

  @NonNull
  public static PushNotificationData newInstance(@NonNull String provider, @NonNull String token) {
    // Throws NullPointerException from the constructor, naming provider first when both are null.
    return new AutoValue_PushNotificationData(provider, token);
  }
}

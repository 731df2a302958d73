package com.dorvania.app.analytics.bigquery.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

/**
 * Install data: the campaign name and the media the user came from.
 */
@SuppressWarnings({"unused", "CanBeFinal"})
@AutoGson
public abstract class InstallData {
  @NonNull
  abstract String campaign();
  @NonNull
  abstract String media();

  @NonNull
  public static InstallData newInstance(@NonNull String campaign, @NonNull String media) {
    // Throws NullPointerException if either argument is null, checking campaign first.
    return new AutoValue_InstallData(campaign, media);
  }
}

/*
 * Batch of client events with optional push notification and install data, assembled through a
 * Builder whose build() refuses only a missing event list.
 */
package com.dorvania.app.analytics.bigquery.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.data.api.json.AutoGson;

import java.util.List;

/**
 * A list of client events, with optional push notification and install data.
 */
@SuppressWarnings({"CanBeFinal", "unused"})
@AutoGson
public abstract class ClientEventList {

  @NonNull
  public abstract List<ClientEvent> events();

  @Nullable
  public abstract PushNotificationData pushNotification();

  @Nullable
  public abstract InstallData installData();

  @NonNull
  public static Builder builder() {
    // Returns a fresh builder on each call; events must be set before build(), while the two
    // optional parts may be left null.
    return new AutoValue_ClientEventList.Builder();
  }

  @SuppressWarnings("UnusedReturnValue")
  public abstract static class Builder {
    public abstract Builder events(@NonNull List<ClientEvent> events);
    public abstract Builder pushNotification(@Nullable PushNotificationData pushNotification);
    public abstract Builder installData(@NonNull InstallData installData);

    public abstract ClientEventList build();
  }
}

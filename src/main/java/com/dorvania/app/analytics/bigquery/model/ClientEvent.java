/*
 * Abstract description of one analytics event: two required strings, seven optional event details
 * and two optional user fields, assembled through the Builder returned by builder().
 */
package com.dorvania.app.analytics.bigquery.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.data.api.json.AutoGson;

/**
 * A client event to be associated to the logged in user.
 */

@SuppressWarnings("unused")
@AutoGson
public abstract class ClientEvent {

  //
  // Required parameters
  //

  @NonNull
  abstract String eventType();

  /**
   * timestamp is a String, and no format is enforced here.
   */
  @NonNull
  abstract String timestamp();

  //
  // Optional parameters (set null if you don't have a value)
  //

  @Nullable
  abstract String start();

  @Nullable
  abstract String end();

  @Nullable
  abstract String feedType();

  @Nullable
  abstract Boolean canceled();

  @Nullable
  abstract String origin();

  @Nullable
  abstract Integer numberOfContacts();

  @Nullable
  abstract String photoOrigin();

  //
  // User authentication info
  //

  @Nullable
  abstract String userId();

  @Nullable
  abstract String username();

  //
  // AutoGson machinery
  //

  @NonNull
  public static Builder builder() {
    // Each call returns a new empty builder, so fields set on one builder never leak into another.
    return new AutoValue_ClientEvent.Builder();
  }

  public abstract static class Builder {
    /**
     * Required setters; build() throws IllegalStateException naming whichever of these two was
     * never set.
     */
    public abstract Builder eventType(@NonNull String eventType);
    public abstract Builder timestamp(@NonNull String timestamp);

    /**
     * Optional setters may be skipped, and an unset field stays null in the built event.
     */
    public abstract Builder start(@Nullable String start);
    public abstract Builder end(@Nullable String end);
    public abstract Builder feedType(@NonNull String feedType);

    public abstract Builder canceled(@Nullable Boolean canceled);

    public abstract Builder origin(@Nullable String origin);
    public abstract Builder numberOfContacts(@Nullable Integer numberOfContacts);
    public abstract Builder photoOrigin(@Nullable String photoOrigin);

    public abstract Builder userId(@Nullable String userId);
    public abstract Builder username(@Nullable String username);

    public abstract ClientEvent build();
  }

}

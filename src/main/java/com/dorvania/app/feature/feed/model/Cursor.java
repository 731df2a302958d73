/*
 * Abstract paging cursor with optional before and after strings and two flags. Instances come from
 * the builder, whose build requires both flags.
 */
package com.dorvania.app.feature.feed.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class Cursor {
  @Nullable
  public abstract String before();

  @Nullable
  public abstract String after();

  public abstract boolean hasAfter();

  public abstract boolean hasBefore();

  @NonNull
  public static Builder builder() {
    return new AutoValue_Cursor.Builder();
  }

  /**
   * Copies all four fields into a fresh builder. A caller can then override one of them, such as
   * after, and build a new cursor while the original stays unchanged.
   */
  @NonNull
  public static Builder copyBuilder(@NonNull Cursor original) {
    return builder()
        .after(original.after())
        .before(original.before())
        .hasBefore(original.hasBefore())
        .hasAfter(original.hasAfter());
  }

  public abstract static class Builder {
    public abstract Builder before(String before);

    public abstract Builder after(String after);

    public abstract Builder hasAfter(boolean hasAfter);

    public abstract Builder hasBefore(boolean hasBefore);

    public abstract Cursor build();
  }
}

/*
 * One feed page: a cursor and a yubl list, created through the builder. nullObject returns a
 * response with no yubls and a cursor with null positions and both flags false, for code that
 * needs a non-null response.
 */
package com.dorvania.app.feature.feed.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;
import com.dorvania.app.views.yubl.model.Yubl;

import java.util.Collections;
import java.util.List;

@AutoGson
public abstract class FeedResponse {
  @NonNull
  public abstract Cursor cursor();

  @NonNull
  public abstract List<Yubl> yubls();

  @NonNull
  public static Builder builder() {
    return new AutoValue_FeedResponse.Builder();
  }

  @NonNull
  public static FeedResponse nullObject() {
    // Both flags must be set explicitly, because build throws when either is missing.
    Cursor cursor = Cursor.builder()
        .after(null)
        .before(null)
        .hasAfter(false)
        .hasBefore(false)
        .build();

    return FeedResponse.builder()
        .cursor(cursor)
        .yubls(Collections.emptyList())
        .build();
  }

  public abstract static class Builder {
    public abstract Builder cursor(Cursor cursor);

    public abstract Builder yubls(List<Yubl> yubls);

    public abstract FeedResponse build();
  }
}

/*
 * Describes the relationship between a share user and the logged-in user as two strings, one per
 * direction, normally drawn from the four constants below. Instances are built through the Builder
 * that builder() and copyBuilder() return.
 */
package com.dorvania.app.feature.shares.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import com.dorvania.app.data.api.json.AutoGson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@AutoGson
public abstract class ShareUserRelationship {
  public static final String FOLLOWING = "following";
  public static final String NOT_FOLLOWING = "notFollowing";
  public static final String PENDING = "pending";
  public static final String BLOCKED = "blocked";

  @StringDef({FOLLOWING, NOT_FOLLOWING, PENDING, BLOCKED})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Relationship {
  }

  @NonNull
  public static Builder builder() {
    return new AutoValue_ShareUserRelationship.Builder();
  }

  @NonNull
  public static Builder copyBuilder(@NonNull ShareUserRelationship original) {
    return new AutoValue_ShareUserRelationship.Builder(original);
  }

  @NonNull
  public abstract String fromLoggedInUser();

  @NonNull
  public abstract String toLoggedInUser();

  public abstract static class Builder {
    public abstract Builder fromLoggedInUser(@NonNull String fromLoggedInUser);

    public abstract Builder toLoggedInUser(@NonNull String toLoggedInUser);

    public abstract ShareUserRelationship build();
  }
}

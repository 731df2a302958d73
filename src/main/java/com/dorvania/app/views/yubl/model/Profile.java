/*
 * Abstract model of a user profile: id, names, username, image, type string, verified and private
 * flags, and a sharing relationship. Instances come from builder(), or from copyBuilder(), which
 * starts from an existing profile so callers can change only some fields. Both return
 * AutoValue_Profile.Builder. The @AutoGson marker is applied to the class, as it is on Background.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.dorvania.app.data.api.json.AutoGson;
import com.dorvania.app.feature.shares.api.model.ShareUserRelationship;

@AutoGson
public abstract class Profile {

  @NonNull
  public abstract String id();

  @NonNull
  public abstract String firstName();

  @NonNull
  public abstract String lastName();

  @NonNull
  public abstract String username();

  @NonNull
  public abstract String profileImage();

  @NonNull
  public abstract String type();

  public abstract boolean isVerified();

  public abstract boolean isPrivate();

  @NonNull
  public abstract ShareUserRelationship relationship();

  /**
   * Returns an empty builder. Every property has to be set before build(), since none of them is
   * marked nullable.
   */
  @NonNull
  public static Builder builder() {
    return new AutoValue_Profile.Builder();
  }

  /**
   * Pre-fills a builder from original, so callers can override selected setters and build a
   * changed copy while original stays as it is.
   */
  @NonNull
  public static Builder copyBuilder(@NonNull Profile original) {
    return new AutoValue_Profile.Builder(original);
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder id(@NonNull String id);

    public abstract Builder firstName(@NonNull String firstName);

    public abstract Builder lastName(@NonNull String lastName);

    public abstract Builder username(@NonNull String username);

    public abstract Builder profileImage(@NonNull String profileImage);

    public abstract Builder type(@NonNull String type);

    public abstract Builder isVerified(boolean isVerified);

    public abstract Builder isPrivate(boolean isPrivate);

    public abstract Builder relationship(@NonNull ShareUserRelationship relationship);

    public abstract Profile build();
  }

}

/*
 * Describes a user attached to a share as a set of abstract accessors, which AutoValue_ShareUser
 * implements. @NonNull marks the values its constructor rejects when null, and @Nullable marks the
 * three that may be absent.
 */
package com.dorvania.app.feature.shares.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class ShareUser {
  @NonNull
  public abstract String id();

  @NonNull
  public abstract String displayName();

  @NonNull
  public abstract String username();

  @NonNull
  public abstract String firstName();

  @Nullable
  public abstract String lastName();

  @Nullable
  public abstract String biography();

  @Nullable
  public abstract String profileImage();

  public abstract int followers();

  public abstract int following();

  @NonNull
  public abstract String type();

  public abstract boolean isVerified();

  @NonNull
  public abstract String createdAt();

  public abstract boolean isPrivate();

  /**
   * SharesRelationsAdapter uses this flag to skip the relationship lookup and report the blocked
   * status code.
   */
  public abstract boolean isCurrentUser();

  public abstract boolean canChatWith();

  @NonNull
  public abstract ShareUserRelationship relationship();
}

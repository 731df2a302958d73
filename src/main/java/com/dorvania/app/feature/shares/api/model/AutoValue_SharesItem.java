/*
 * Holds one share entry, made of the sharing user and the share's timestamp string, and derives
 * equality and hashing from both. Neither may be null: the constructor throws a
 * NullPointerException naming the missing one, so the accessors never return null.
 */
package com.dorvania.app.feature.shares.api.model;

import android.support.annotation.NonNull;

final class AutoValue_SharesItem extends SharesItem {

  private final com.dorvania.app.feature.shares.api.model.ShareUser user;
  private final String timestamp;

  AutoValue_SharesItem(
      com.dorvania.app.feature.shares.api.model.ShareUser user,
      String timestamp) {
    if (user == null) {
      throw new NullPointerException("Null user");
    }
    this.user = user;
    if (timestamp == null) {
      throw new NullPointerException("Null timestamp");
    }
    this.timestamp = timestamp;
  }

  @NonNull
  @Override
  public com.dorvania.app.feature.shares.api.model.ShareUser user() {
    return user;
  }

  @NonNull
  @Override
  public String timestamp() {
    return timestamp;
  }

  @Override
  public String toString() {
    return "SharesItem{"
        + "user=" + user + ", "
        + "timestamp=" + timestamp
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SharesItem) {
      SharesItem that = (SharesItem) o;
      // User equality delegates to ShareUser.equals, so two entries match only when every user
      // field and the timestamp string are equal.
      return (this.user.equals(that.user()))
           && (this.timestamp.equals(that.timestamp()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.user.hashCode();
    h *= 1000003;
    h ^= this.timestamp.hashCode();
    return h;
  }

}

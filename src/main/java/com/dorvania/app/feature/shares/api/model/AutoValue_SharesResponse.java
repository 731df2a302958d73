/*
 * Holds one page of the shares response: the list of entries plus an optional cursor, with
 * equality and hashing over both.
 */
package com.dorvania.app.feature.shares.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

final class AutoValue_SharesResponse extends SharesResponse {

  private final String cursor;
  private final List<SharesItem> shares;

  AutoValue_SharesResponse(
      @Nullable String cursor,
      List<SharesItem> shares) {
    // The cursor is stored without a check because a null cursor is how SharesRelationsAdapter
    // detects the last page. The shares list must be non-null, though it may be empty.
    this.cursor = cursor;
    if (shares == null) {
      throw new NullPointerException("Null shares");
    }
    this.shares = shares;
  }

  @Nullable
  @Override
  public String cursor() {
    return cursor;
  }

  @NonNull
  @Override
  public List<SharesItem> shares() {
    return shares;
  }

  @Override
  public String toString() {
    return "SharesResponse{"
        + "cursor=" + cursor + ", "
        + "shares=" + shares
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SharesResponse) {
      SharesResponse that = (SharesResponse) o;
      return ((this.cursor == null) ? (that.cursor() == null) : this.cursor.equals(that.cursor()))
           && (this.shares.equals(that.shares()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // A null cursor hashes as 0, consistent with equals treating two null cursors as equal.
    h ^= (cursor == null) ? 0 : this.cursor.hashCode();
    h *= 1000003;
    h ^= this.shares.hashCode();
    return h;
  }

}

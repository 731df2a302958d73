/*
 * Immutable pair of a paging cursor and a yubl list, with the builder that FeedResponse.builder
 * returns. Both fields are required: build names whichever ones are unset, and the constructor
 * throws on null, so the NonNull accessors hold. The list reference is stored as given.
 */
package com.dorvania.app.feature.feed.model;

import android.support.annotation.NonNull;

import com.dorvania.app.views.yubl.model.Yubl;

import java.util.List;

final class AutoValue_FeedResponse extends FeedResponse {

  private final Cursor cursor;

  private final List<Yubl> yubls;

  private AutoValue_FeedResponse(
      Cursor cursor,
      List<Yubl> yubls) {
    if (cursor == null) {
      throw new NullPointerException("Null cursor");
    }
    this.cursor = cursor;
    if (yubls == null) {
      throw new NullPointerException("Null yubls");
    }
    this.yubls = yubls;
  }

  @Override
  @NonNull
  public Cursor cursor() {
    return cursor;
  }

  @Override
  @NonNull
  public List<Yubl> yubls() {
    return yubls;
  }

  @Override
  public String toString() {
    return "FeedResponse{"
        + "cursor=" + cursor + ", "
        + "yubls=" + yubls
        + "}";
  }

  /**
   * Equality defers to Cursor.equals and List.equals. Two responses match when their cursors are
   * equal and their lists hold equal yubls in the same order.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FeedResponse) {
      FeedResponse that = (FeedResponse) o;
      return (this.cursor.equals(that.cursor()))
          && (this.yubls.equals(that.yubls()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.cursor.hashCode();
    h *= 1000003;
    h ^= this.yubls.hashCode();
    return h;
  }

  static final class Builder extends FeedResponse.Builder {
    private Cursor cursor;
    private List<Yubl> yubls;
    Builder() {
    }
    /**
     * Starts from an existing response's cursor and list, which can then be replaced one at a
     * time.
     */
    Builder(FeedResponse source) {
      this.cursor = source.cursor();
      this.yubls = source.yubls();
    }
    @Override
    public FeedResponse.Builder cursor(Cursor cursor) {
      this.cursor = cursor;
      return this;
    }
    @Override
    public FeedResponse.Builder yubls(List<Yubl> yubls) {
      this.yubls = yubls;
      return this;
    }
    @Override
    public FeedResponse build() {
      // With neither field set, the message reads "Missing required properties: cursor yubls".
      String missing = "";
      if (this.cursor == null) {
        missing += " cursor";
      }
      if (this.yubls == null) {
        missing += " yubls";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_FeedResponse(
          this.cursor,
          this.yubls);
    }
  }

}

/*
 * Immutable paging cursor with two nullable position strings and two flags, plus the builder that
 * Cursor.builder hands out. The builder keeps the flags as boxed Booleans, so build can tell an
 * unset flag from false. The before and after strings may stay unset and end up null. equals and
 * hashCode treat the fields null-safely and combine them in a fixed order, so equal cursors always
 * hash alike.
 */
package com.dorvania.app.feature.feed.model;

import android.support.annotation.Nullable;

final class AutoValue_Cursor extends Cursor {

  private final String before;

  private final String after;

  private final boolean hasAfter;

  private final boolean hasBefore;

  /**
   * Only Builder.build calls this, after it has checked that both flags were set.
   */
  private AutoValue_Cursor(
      @Nullable String before,
      @Nullable String after,
      boolean hasAfter,
      boolean hasBefore) {
    this.before = before;
    this.after = after;
    this.hasAfter = hasAfter;
    this.hasBefore = hasBefore;
  }

  @Override
  @Nullable
  public String before() {
    return before;
  }

  @Override
  @Nullable
  public String after() {
    return after;
  }

  @Override
  public boolean hasAfter() {
    return hasAfter;
  }

  @Override
  public boolean hasBefore() {
    return hasBefore;
  }

  @Override
  public String toString() {
    return "Cursor{"
        + "before=" + before + ", "
        + "after=" + after + ", "
        + "hasAfter=" + hasAfter + ", "
        + "hasBefore=" + hasBefore
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Cursor) {
      Cursor that = (Cursor) o;
      // Two null strings count as equal, and a null string never equals a non-null one.
      return ((this.before == null) ? (that.before() == null) : this.before.equals(that.before()))
          && ((this.after == null) ? (that.after() == null) : this.after.equals(that.after()))
          && (this.hasAfter == that.hasAfter())
          && (this.hasBefore == that.hasBefore());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // A null string contributes 0 before the next multiply.
    h ^= (before == null) ? 0 : this.before.hashCode();
    h *= 1000003;
    h ^= (after == null) ? 0 : this.after.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    h ^= hasAfter ? 1231 : 1237;
    h *= 1000003;
    h ^= hasBefore ? 1231 : 1237;
    return h;
  }

  static final class Builder extends Cursor.Builder {
    private String before;
    private String after;
    /**
     * Boxed so that a flag never assigned stays null, which build reports as missing.
     */
    private Boolean hasAfter;
    private Boolean hasBefore;
    Builder() {
    }
    /**
     * Seeds every field from an existing cursor, so a caller can change some fields and build a
     * new one.
     */
    Builder(Cursor source) {
      this.before = source.before();
      this.after = source.after();
      this.hasAfter = source.hasAfter();
      this.hasBefore = source.hasBefore();
    }
    @Override
    public Cursor.Builder before(@Nullable String before) {
      this.before = before;
      return this;
    }
    @Override
    public Cursor.Builder after(@Nullable String after) {
      this.after = after;
      return this;
    }
    @Override
    public Cursor.Builder hasAfter(boolean hasAfter) {
      this.hasAfter = hasAfter;
      return this;
    }
    @Override
    public Cursor.Builder hasBefore(boolean hasBefore) {
      this.hasBefore = hasBefore;
      return this;
    }
    @Override
    public Cursor build() {
      // Collects the name of each unset flag so that one exception lists all of them. For example,
      // setting only hasAfter fails with "Missing required properties: hasBefore".
      String missing = "";
      if (this.hasAfter == null) {
        missing += " hasAfter";
      }
      if (this.hasBefore == null) {
        missing += " hasBefore";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Cursor(
          this.before,
          this.after,
          this.hasAfter,
          this.hasBefore);
    }
  }

}

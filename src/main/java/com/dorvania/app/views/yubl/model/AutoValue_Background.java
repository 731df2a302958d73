/*
 * Immutable value that holds an optional url and a required color for a background, with equality,
 * hashing and a readable form built from both fields. The constructor rejects a null color, so the
 * other methods use color without a null check.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_Background extends Background {

  private final String url;
  private final String color;

  AutoValue_Background(
      @Nullable String url,
      String color) {
    this.url = url;
    if (color == null) {
      throw new NullPointerException("Null color");
    }
    this.color = color;
  }

  @Nullable
  @Override public String url() {
    return url;
  }

  @NonNull
  @Override public String color() {
    return color;
  }

  @Override public String toString() {
    return "Background{"
        + "url=" + url
        + ", color=" + color
        + "}";
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Background) {
      Background that = (Background) o;
      // A null url matches only another null url; otherwise String.equals compares the text.
      return ((this.url == null) ? (that.url() == null) : this.url.equals(that.url()))
           && (this.color.equals(that.color()));
    }
    return false;
  }

  @Override public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (url == null) ? 0 : this.url.hashCode();
    h *= 1000003;
    h ^= this.color.hashCode();
    return h;
  }

}

/*
 * Immutable value that holds one yubl id for a report request. The constructor rejects null, so
 * equals, hashCode and toString can read the field without further checks.
 */
package com.dorvania.app.feature.feed.api.model;

import android.support.annotation.NonNull;

final class AutoValue_ReportYublRequest extends ReportYublRequest {

  private final String yubl_id;

  AutoValue_ReportYublRequest(
      String yubl_id) {
    if (yubl_id == null) {
      throw new NullPointerException("Null yubl_id");
    }
    this.yubl_id = yubl_id;
  }

  @Override
  @NonNull
  protected String yubl_id() {
    return yubl_id;
  }

  @Override
  public String toString() {
    return "ReportYublRequest{"
        + "yubl_id=" + yubl_id
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReportYublRequest) {
      ReportYublRequest that = (ReportYublRequest) o;
      // Compares against any ReportYublRequest through its accessor, not only this concrete class.
      return (this.yubl_id.equals(that.yubl_id()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // With one field, the result is 1000003 XOR the id's hash.
    h *= 1000003;
    h ^= this.yubl_id.hashCode();
    return h;
  }

}

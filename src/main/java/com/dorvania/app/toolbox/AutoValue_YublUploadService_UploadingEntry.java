/*
 * Immutable value pairing a yubl with the AsyncSubject that reports its upload state. Nulls are
 * rejected when it is built, and equality and hashing are derived from both fields.
 */
package com.dorvania.app.toolbox;

import android.support.annotation.NonNull;

import com.dorvania.model.Yubl;

import rx.subjects.AsyncSubject;

final class AutoValue_YublUploadService_UploadingEntry extends YublUploadService.UploadingEntry {

  private final AsyncSubject<Void> uploadingState;
  private final Yubl yubl;

  /**
   * Rejecting null here lets equals, hashCode and toString use both fields without null checks.
   */
  AutoValue_YublUploadService_UploadingEntry(
      AsyncSubject<Void> uploadingState,
      Yubl yubl) {
    if (uploadingState == null) {
      throw new NullPointerException("Null uploadingState");
    }
    this.uploadingState = uploadingState;
    if (yubl == null) {
      throw new NullPointerException("Null yubl");
    }
    this.yubl = yubl;
  }

  @Override
  @NonNull AsyncSubject<Void> uploadingState() {
    return uploadingState;
  }

  @Override
  @NonNull Yubl yubl() {
    return yubl;
  }

  @Override
  public String toString() {
    return "UploadingEntry{"
        + "uploadingState=" + uploadingState + ", "
        + "yubl=" + yubl
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any UploadingEntry, reading the other side through its accessors rather than its
    // fields.
    if (o instanceof YublUploadService.UploadingEntry) {
      YublUploadService.UploadingEntry that = (YublUploadService.UploadingEntry) o;
      return (this.uploadingState.equals(that.uploadingState()))
           && (this.yubl.equals(that.yubl()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then multiplies by 1000003 and XORs in each field's hash in turn, so field
    // order affects the result and equal entries hash equally.
    int h = 1;
    h *= 1000003;
    h ^= uploadingState.hashCode();
    h *= 1000003;
    h ^= yubl.hashCode();
    return h;
  }

}

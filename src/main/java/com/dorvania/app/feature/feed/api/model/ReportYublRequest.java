/*
 * Report request body type whose instances come from newInstance, which passes the id to a
 * constructor that throws on null.
 */
package com.dorvania.app.feature.feed.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class ReportYublRequest {
  @NonNull
  public static ReportYublRequest newInstance(@NonNull String yublId) {
    return new AutoValue_ReportYublRequest(yublId);
  }

  @NonNull
  protected abstract String yubl_id();
}

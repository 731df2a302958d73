/*
 * Describes one share entry: the user who shared and the timestamp string of the share.
 */
package com.dorvania.app.feature.shares.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class SharesItem {
  @NonNull
  public abstract ShareUser user();

  @NonNull
  public abstract String timestamp();
}

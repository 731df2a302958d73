/*
 * Describes one page of shares; a null cursor means SharesRelationsAdapter has no further page to
 * request.
 */
package com.dorvania.app.feature.shares.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.data.api.json.AutoGson;

import java.util.List;

@AutoGson
public abstract class SharesResponse {
  @Nullable
  public abstract String cursor();

  @NonNull
  public abstract List<SharesItem> shares();
}

/*
 * Stores YublState values and looks them up by yubl id and type, where get may return null.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface StateCache {
  @Nullable
  YublState get(@NonNull String yublId, @NonNull String type);

  void put(@NonNull YublState state);
}

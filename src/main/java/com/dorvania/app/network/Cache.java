/*
 * Key-value store contract: typed reads by class, optionally with a generic Type, nullable writes,
 * and a clear of everything.
 */
package com.dorvania.app.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Type;

public interface Cache {
  <T> T get(@NonNull String key, @NonNull Class<T> cls);
  <T> T get(@NonNull String key, @NonNull Class<T> cls, @NonNull Type t);
  <T> void put(@NonNull String key, @Nullable T object);
  void clear();
}

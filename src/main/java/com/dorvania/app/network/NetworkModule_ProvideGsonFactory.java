/*
 * Supplies the Gson from the static NetworkModule.provideGson through the single enum instance.
 * Each get() calls the provider again and rejects a null result.
 */
package com.dorvania.app.network;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public enum NetworkModule_ProvideGsonFactory implements Factory<Gson> {
  INSTANCE;

  @Override
  public Gson get() {
    return Preconditions.checkNotNull(
        NetworkModule.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create() {
    return INSTANCE;
  }
}

/*
 * Dagger factory with no inputs, kept as a single enum constant; every get call builds a fresh
 * SoundPool through YublModule.provideSoundPool.
 */
package com.dorvania.app.feature.yubl;

import android.media.SoundPool;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public enum YublModule_ProvideSoundPoolFactory implements Factory<SoundPool> {
  INSTANCE;

  @Override
  public SoundPool get() {
    return Preconditions.checkNotNull(
        YublModule.provideSoundPool(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SoundPool> create() {
    return INSTANCE;
  }
}

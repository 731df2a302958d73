/*
 * Dagger factory for the sound player: each get call pulls an audio manager, a sound pool and a
 * logger from their providers and passes them to YublModule.provideSoundPlayer. It keeps only the
 * providers and caches no result, so each get builds a new player.
 */
package com.dorvania.app.feature.yubl;

import android.media.AudioManager;
import android.media.SoundPool;

import com.dorvania.app.feature.sound.SoundPlayer;
import com.dorvania.app.utils.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class YublModule_ProvideSoundPlayerFactory implements Factory<SoundPlayer> {
  private final Provider<AudioManager> audioManagerProvider;

  private final Provider<SoundPool> soundPoolProvider;

  private final Provider<Logger> loggerProvider;

  public YublModule_ProvideSoundPlayerFactory(
      Provider<AudioManager> audioManagerProvider,
      Provider<SoundPool> soundPoolProvider,
      Provider<Logger> loggerProvider) {
    // The asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later inside get.
    assert audioManagerProvider != null;
    this.audioManagerProvider = audioManagerProvider;
    assert soundPoolProvider != null;
    this.soundPoolProvider = soundPoolProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public SoundPlayer get() {
    // Providers are asked in argument order: audio manager first, then pool, then logger.
    return Preconditions.checkNotNull(
        YublModule.provideSoundPlayer(
            audioManagerProvider.get(), soundPoolProvider.get(), loggerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SoundPlayer> create(
      Provider<AudioManager> audioManagerProvider,
      Provider<SoundPool> soundPoolProvider,
      Provider<Logger> loggerProvider) {
    return new YublModule_ProvideSoundPlayerFactory(
        audioManagerProvider, soundPoolProvider, loggerProvider);
  }
}

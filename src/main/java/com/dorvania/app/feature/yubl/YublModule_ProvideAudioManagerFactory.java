/*
 * Dagger factory that gets a Context from its provider on every get call and passes it to
 * YublModule.provideAudioManager.
 */
package com.dorvania.app.feature.yubl;

import android.content.Context;
import android.media.AudioManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class YublModule_ProvideAudioManagerFactory implements Factory<AudioManager> {
  private final Provider<Context> contextProvider;

  public YublModule_ProvideAudioManagerFactory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AudioManager get() {
    // A null result, such as a failed service lookup, ends here in a NullPointerException carrying
    // this message instead of being handed out.
    return Preconditions.checkNotNull(
        YublModule.provideAudioManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AudioManager> create(Provider<Context> contextProvider) {
    return new YublModule_ProvideAudioManagerFactory(contextProvider);
  }
}

/*
 * Builds a VideoProvider from a Context and a Logger and hands both to the module's static
 * provideVideoProvider method. Each value is taken from its own provider at the moment get() runs.
 * The result is checked for null before it is returned, so a null from the module fails here as an
 * exception rather than later in a caller.
 */
package com.dorvania.app;

import android.content.Context;

import com.dorvania.app.feature.video.VideoProvider;
import com.dorvania.app.utils.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideVideoProviderFactory
    implements Factory<VideoProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<Logger> loggerProvider;

  public ApplicationModule_ProvideVideoProviderFactory(
      Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public VideoProvider get() {
    return Preconditions.checkNotNull(
        ApplicationModule.provideVideoProvider(contextProvider.get(), loggerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoProvider> create(
      Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    return new ApplicationModule_ProvideVideoProviderFactory(contextProvider, loggerProvider);
  }
}

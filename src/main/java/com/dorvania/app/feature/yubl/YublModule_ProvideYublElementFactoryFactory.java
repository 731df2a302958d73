/*
 * Dagger factory for the element factory: each get pulls a video provider, a logger and a recycle
 * pool from their providers and passes them to YublModule.provideYublElementFactory. That call
 * builds a new animator, springs object and element factory every time, since nothing is cached
 * here.
 */
package com.dorvania.app.feature.yubl;

import com.dorvania.app.feature.video.VideoProvider;
import com.dorvania.app.utils.Logger;
import com.dorvania.app.views.recycler.RecyclePool;
import com.dorvania.app.views.yubl.YublElementFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class YublModule_ProvideYublElementFactoryFactory implements Factory<YublElementFactory> {
  /**
   * Named without the Provider suffix the other fields carry, yet it is the provider of
   * VideoProvider instances.
   */
  private final Provider<VideoProvider> videoProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<RecyclePool> recyclePoolProvider;

  public YublModule_ProvideYublElementFactoryFactory(
      Provider<VideoProvider> videoProvider,
      Provider<Logger> loggerProvider,
      Provider<RecyclePool> recyclePoolProvider) {
    // The asserts reject null providers only when assertions are enabled; otherwise the null is
    // kept and fails inside get.
    assert videoProvider != null;
    this.videoProvider = videoProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert recyclePoolProvider != null;
    this.recyclePoolProvider = recyclePoolProvider;
  }

  @Override
  public YublElementFactory get() {
    // Providers are asked in argument order, and a null element factory ends in a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        YublModule.provideYublElementFactory(
            videoProvider.get(), loggerProvider.get(), recyclePoolProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<YublElementFactory> create(
      Provider<VideoProvider> videoProvider,
      Provider<Logger> loggerProvider,
      Provider<RecyclePool> recyclePoolProvider) {
    return new YublModule_ProvideYublElementFactoryFactory(
        videoProvider, loggerProvider, recyclePoolProvider);
  }
}

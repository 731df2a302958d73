/*
 * Builds FeedNavigator instances through a Dagger Factory. Because provideFeedNavigator is static,
 * only a Context provider is needed and no module instance is held. Each get() creates a new
 * anonymous navigator bound to whatever Context the provider returns at that call.
 */
package com.dorvania.app.feature.feed;

import android.content.Context;

import com.dorvania.app.feature.feed.ui.FeedNavigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FeedModule_ProvideFeedNavigatorFactory implements Factory<FeedNavigator> {
  private final Provider<Context> contextProvider;

  public FeedModule_ProvideFeedNavigatorFactory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public FeedNavigator get() {
    return Preconditions.checkNotNull(
        FeedModule.provideFeedNavigator(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FeedNavigator> create(Provider<Context> contextProvider) {
    return new FeedModule_ProvideFeedNavigatorFactory(contextProvider);
  }
}

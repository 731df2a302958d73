/*
 * Builds the feed presenter for Dagger by resolving nine providers on each get() and passing the
 * results to FeedModule.provideFeedPresenter in its parameter order: service, navigator, tab
 * notifier, user settings, lifecycle stream, feed state cache, scheduler, connectivity and
 * analytics. The module instance is held because that method reads the module's channel and upload
 * service. Nothing is cached here, so each get() yields a new presenter, and a null from the
 * module makes checkNotNull throw a NullPointerException with a message.
 */
package com.dorvania.app.feature.feed;

import com.dorvania.app.HomeTabNotifier;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.feed.api.FeedService;
import com.dorvania.app.feature.feed.ui.FeedNavigator;
import com.dorvania.app.feature.feed.ui.FeedPresenter;
import com.dorvania.app.network.Connectivity;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.user.UserSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import rx.Observable;

public final class FeedModule_ProvideFeedPresenterFactory implements Factory<FeedPresenter> {
  private final FeedModule module;

  private final Provider<FeedService> serviceProvider;

  /**
   * Supplies the navigator, which provideFeedPresenter receives under the parameter name flow.
   */
  private final Provider<FeedNavigator> flowProvider;

  private final Provider<HomeTabNotifier> tabNotifierProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<Observable<ActivityLifecycleEvent>>
      activityLifecycleEventObservableProvider;

  private final Provider<FeedStateCache> feedStateCacheProvider;

  private final Provider<RxScheduler> schedulerProvider;

  private final Provider<Connectivity> connectivityProvider;

  private final Provider<Analytics> analyticsProvider;

  public FeedModule_ProvideFeedPresenterFactory(
      FeedModule module,
      Provider<FeedService> serviceProvider,
      Provider<FeedNavigator> flowProvider,
      Provider<HomeTabNotifier> tabNotifierProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<Observable<ActivityLifecycleEvent>> activityLifecycleEventObservableProvider,
      Provider<FeedStateCache> feedStateCacheProvider,
      Provider<RxScheduler> schedulerProvider,
      Provider<Connectivity> connectivityProvider,
      Provider<Analytics> analyticsProvider) {
    // These asserts run only when assertions are enabled. Without them, a null provider is stored
    // and surfaces as a NullPointerException the first time get() calls it.
    assert module != null;
    this.module = module;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
    assert flowProvider != null;
    this.flowProvider = flowProvider;
    assert tabNotifierProvider != null;
    this.tabNotifierProvider = tabNotifierProvider;
    assert userSettingsProvider != null;
    this.userSettingsProvider = userSettingsProvider;
    assert activityLifecycleEventObservableProvider != null;
    this.activityLifecycleEventObservableProvider = activityLifecycleEventObservableProvider;
    assert feedStateCacheProvider != null;
    this.feedStateCacheProvider = feedStateCacheProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
    assert connectivityProvider != null;
    this.connectivityProvider = connectivityProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public FeedPresenter get() {
    // Java evaluates these arguments left to right, so serviceProvider.get() runs first and
    // analyticsProvider.get() runs last. Any side effects of resolving the providers happen in
    // that order, before the module method is entered.
    return Preconditions.checkNotNull(
        module.provideFeedPresenter(
            serviceProvider.get(),
            flowProvider.get(),
            tabNotifierProvider.get(),
            userSettingsProvider.get(),
            activityLifecycleEventObservableProvider.get(),
            feedStateCacheProvider.get(),
            schedulerProvider.get(),
            connectivityProvider.get(),
            analyticsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static convenience that only forwards to the constructor, so callers can hold the result as a
   * Factory<FeedPresenter>.
   */
  public static Factory<FeedPresenter> create(
      FeedModule module,
      Provider<FeedService> serviceProvider,
      Provider<FeedNavigator> flowProvider,
      Provider<HomeTabNotifier> tabNotifierProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<Observable<ActivityLifecycleEvent>> activityLifecycleEventObservableProvider,
      Provider<FeedStateCache> feedStateCacheProvider,
      Provider<RxScheduler> schedulerProvider,
      Provider<Connectivity> connectivityProvider,
      Provider<Analytics> analyticsProvider) {
    return new FeedModule_ProvideFeedPresenterFactory(
        module,
        serviceProvider,
        flowProvider,
        tabNotifierProvider,
        userSettingsProvider,
        activityLifecycleEventObservableProvider,
        feedStateCacheProvider,
        schedulerProvider,
        connectivityProvider,
        analyticsProvider);
  }
}

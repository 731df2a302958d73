/*
 * Implements a Dagger Factory that builds the feed adapter by calling
 * FeedModule.provideFeedAdapter with values drawn from its providers. Each get() resolves the
 * activity, user settings, lifecycle stream and recycle pool afresh, but hands over the presenter
 * provider itself without resolving it. A null result is rejected by Preconditions.checkNotNull
 * with a NullPointerException carrying a message. create() is a static shortcut for the
 * constructor.
 */
package com.dorvania.app.feature.feed;

import android.app.Activity;

import com.dorvania.app.feature.feed.ui.FeedAdapter;
import com.dorvania.app.feature.yubl.ui.YublPresenter;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.user.UserSettings;
import com.dorvania.app.views.recycler.RecyclePool;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import rx.Observable;

public final class FeedModule_ProvideFeedAdapterFactory implements Factory<FeedAdapter> {
  private final FeedModule module;

  private final Provider<Activity> activityProvider;

  /**
   * Kept as a Provider and passed on unresolved, matching the Provider<YublPresenter> parameter of
   * provideFeedAdapter.
   */
  private final Provider<YublPresenter> yublPresenterProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<Observable<ActivityLifecycleEvent>>
      activityLifecycleEventObservableProvider;

  private final Provider<RecyclePool> recyclePoolProvider;

  public FeedModule_ProvideFeedAdapterFactory(
      FeedModule module,
      Provider<Activity> activityProvider,
      Provider<YublPresenter> yublPresenterProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<Observable<ActivityLifecycleEvent>> activityLifecycleEventObservableProvider,
      Provider<RecyclePool> recyclePoolProvider) {
    // These asserts run only when Java assertions are enabled. Otherwise a null argument is stored
    // without error and fails later, when get() dereferences it.
    assert module != null;
    this.module = module;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert yublPresenterProvider != null;
    this.yublPresenterProvider = yublPresenterProvider;
    assert userSettingsProvider != null;
    this.userSettingsProvider = userSettingsProvider;
    assert activityLifecycleEventObservableProvider != null;
    this.activityLifecycleEventObservableProvider = activityLifecycleEventObservableProvider;
    assert recyclePoolProvider != null;
    this.recyclePoolProvider = recyclePoolProvider;
  }

  @Override
  public FeedAdapter get() {
    // Nothing is cached here: every get() calls provideFeedAdapter again, which constructs a new
    // FeedAdapter.
    return Preconditions.checkNotNull(
        module.provideFeedAdapter(
            activityProvider.get(),
            yublPresenterProvider,
            userSettingsProvider.get(),
            activityLifecycleEventObservableProvider.get(),
            recyclePoolProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FeedAdapter> create(
      FeedModule module,
      Provider<Activity> activityProvider,
      Provider<YublPresenter> yublPresenterProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<Observable<ActivityLifecycleEvent>> activityLifecycleEventObservableProvider,
      Provider<RecyclePool> recyclePoolProvider) {
    return new FeedModule_ProvideFeedAdapterFactory(
        module,
        activityProvider,
        yublPresenterProvider,
        userSettingsProvider,
        activityLifecycleEventObservableProvider,
        recyclePoolProvider);
  }
}

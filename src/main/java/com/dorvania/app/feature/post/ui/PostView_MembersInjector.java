/*
 * Fills the injectable fields of a PostView from nine Providers. The constructor or create stores
 * one Provider per field; injectMembers then calls each Provider's get once and assigns the
 * result, while the static inject methods set a single field from a Provider the caller passes in.
 * Fields are written directly, so PostView must keep them visible to this package.
 */
package com.dorvania.app.feature.post.ui;

import com.dorvania.app.feature.feed.FeedStateCache;
import com.dorvania.app.feature.feed.ui.FeedPresenter;
import com.dorvania.app.feature.yubl.ui.YublPresenter;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.user.UserSettings;
import com.dorvania.app.utils.Logger;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Observable;

public final class PostView_MembersInjector implements MembersInjector<PostView> {
  private final Provider<PostPresenter> presenterProvider;

  private final Provider<YublPresenter> yublPresenterProvider;

  private final Provider<FeedPresenter> feedPresenterProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<FeedStateCache> feedStateCacheProvider;

  private final Provider<Observable<ActivityLifecycleEvent>>
      activityLifecycleObservableProvider;

  private final Provider<Boolean> showStarredByProvider;

  private final Provider<String> channelProvider;

  private final Provider<Logger> loggerProvider;

  /**
   * The null checks are Java assert statements, so they run only when assertions are enabled;
   * otherwise a null Provider is stored and fails later in injectMembers with a
   * NullPointerException.
   */
  public PostView_MembersInjector(
      Provider<PostPresenter> presenterProvider,
      Provider<YublPresenter> yublPresenterProvider,
      Provider<FeedPresenter> feedPresenterProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<FeedStateCache> feedStateCacheProvider,
      Provider<Observable<ActivityLifecycleEvent>>
          activityLifecycleObservableProvider,
      Provider<Boolean> showStarredByProvider,
      Provider<String> channelProvider,
      Provider<Logger> loggerProvider) {  assert presenterProvider != null;
    this.presenterProvider = presenterProvider;  assert yublPresenterProvider != null;
    this.yublPresenterProvider = yublPresenterProvider;  assert feedPresenterProvider != null;
    this.feedPresenterProvider = feedPresenterProvider;  assert userSettingsProvider != null;
    this.userSettingsProvider = userSettingsProvider;  assert feedStateCacheProvider != null;
    this.feedStateCacheProvider = feedStateCacheProvider;  assert activityLifecycleObservableProvider != null;
    this.activityLifecycleObservableProvider = activityLifecycleObservableProvider;  assert showStarredByProvider != null;
    this.showStarredByProvider = showStarredByProvider;  assert channelProvider != null;
    this.channelProvider = channelProvider;  assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  /**
   * Static factory equivalent to the constructor, taking the Providers in the same order.
   */
  public static MembersInjector<PostView> create(
      Provider<PostPresenter> presenterProvider,
      Provider<YublPresenter> yublPresenterProvider,
      Provider<FeedPresenter> feedPresenterProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<FeedStateCache> feedStateCacheProvider,
      Provider<Observable<ActivityLifecycleEvent>>
          activityLifecycleObservableProvider,
      Provider<Boolean> showStarredByProvider,
      Provider<String> channelProvider,
      Provider<Logger> loggerProvider) {
    return new PostView_MembersInjector(
        presenterProvider,
        yublPresenterProvider,
        feedPresenterProvider,
        userSettingsProvider,
        feedStateCacheProvider,
        activityLifecycleObservableProvider,
        showStarredByProvider,
        channelProvider,
        loggerProvider);
  }

  @Override
  public void injectMembers(PostView instance) {
    // A null instance is rejected before any Provider is called, so no Provider does work for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get is called on every injection, so whether two PostViews share a presenter depends on
    // how each Provider is scoped; assignments run in this order and an exception from one get
    // leaves the later fields unset.
    instance.presenter = presenterProvider.get();
    instance.yublPresenter = yublPresenterProvider.get();
    instance.feedPresenter = feedPresenterProvider.get();
    instance.userSettings = userSettingsProvider.get();
    instance.feedStateCache = feedStateCacheProvider.get();
    instance.activityLifecycleObservable = activityLifecycleObservableProvider.get();
    // The field's declared type decides whether a null Boolean from the Provider is stored as is
    // or throws on unboxing.
    instance.showStarredBy = showStarredByProvider.get();
    instance.channel = channelProvider.get();
    instance.logger = loggerProvider.get();
  }

  /**
   * Sets only the presenter field by calling get on the given Provider; unlike injectMembers there
   * is no null check on instance, so a null instance throws NullPointerException at the
   * assignment.
   */
  public static void injectPresenter(PostView instance, Provider<PostPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }

  public static void injectYublPresenter(PostView instance, Provider<YublPresenter> yublPresenterProvider) {
    instance.yublPresenter = yublPresenterProvider.get();
  }

  public static void injectFeedPresenter(PostView instance, Provider<FeedPresenter> feedPresenterProvider) {
    instance.feedPresenter = feedPresenterProvider.get();
  }

  public static void injectUserSettings(PostView instance, Provider<UserSettings> userSettingsProvider) {
    instance.userSettings = userSettingsProvider.get();
  }

  public static void injectFeedStateCache(PostView instance, Provider<FeedStateCache> feedStateCacheProvider) {
    instance.feedStateCache = feedStateCacheProvider.get();
  }

  /**
   * Same single-field pattern as injectPresenter, here for the lifecycle event stream; each call
   * invokes the Provider's get again.
   */
  public static void injectActivityLifecycleObservable(PostView instance, Provider<Observable<ActivityLifecycleEvent>> activityLifecycleObservableProvider) {
    instance.activityLifecycleObservable = activityLifecycleObservableProvider.get();
  }

  public static void injectShowStarredBy(PostView instance, Provider<Boolean> showStarredByProvider) {
    instance.showStarredBy = showStarredByProvider.get();
  }

  public static void injectChannel(PostView instance, Provider<String> channelProvider) {
    instance.channel = channelProvider.get();
  }

  /**
   * Same pattern for the logger; these static setters can be called in any order, since none reads
   * another field.
   */
  public static void injectLogger(PostView instance, Provider<Logger> loggerProvider) {
    instance.logger = loggerProvider.get();
  }
}

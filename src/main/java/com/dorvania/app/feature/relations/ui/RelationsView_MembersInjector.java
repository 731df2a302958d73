/*
 * Fills a RelationsView's presenter and activity-lifecycle observable fields from two providers.
 * injectMembers rejects a null view and then asks each provider for a value on every call. The two
 * static helpers set one field each and skip the null check, so a null view fails only when its
 * field is written. The providers themselves are stored, not their values, so whether repeated
 * injections share objects depends on the providers passed in.
 */
package com.dorvania.app.feature.relations.ui;

import com.dorvania.app.rx.ActivityLifecycleEvent;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Observable;

public final class RelationsView_MembersInjector implements MembersInjector<RelationsView> {
  private final Provider<RelationsPresenter> presenterProvider;

  private final Provider<Observable<ActivityLifecycleEvent>> activityLifecycleObservableProvider;

  public RelationsView_MembersInjector(
      Provider<RelationsPresenter> presenterProvider,
      Provider<Observable<ActivityLifecycleEvent>> activityLifecycleObservableProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later, at the first get() in an injection.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert activityLifecycleObservableProvider != null;
    this.activityLifecycleObservableProvider = activityLifecycleObservableProvider;
  }

  public static MembersInjector<RelationsView> create(
      Provider<RelationsPresenter> presenterProvider,
      Provider<Observable<ActivityLifecycleEvent>> activityLifecycleObservableProvider) {
    return new RelationsView_MembersInjector(presenterProvider, activityLifecycleObservableProvider);
  }

  @Override
  public void injectMembers(RelationsView instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
    instance.activityLifecycleObservable = activityLifecycleObservableProvider.get();
  }

  /**
   * No null check here, unlike injectMembers: a null instance throws NullPointerException when the
   * field is assigned.
   */
  public static void injectPresenter(RelationsView instance,
      Provider<RelationsPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }

  public static void injectActivityLifecycleObservable(RelationsView instance,
      Provider<Observable<ActivityLifecycleEvent>> activityLifecycleObservableProvider) {
    instance.activityLifecycleObservable = activityLifecycleObservableProvider.get();
  }
}

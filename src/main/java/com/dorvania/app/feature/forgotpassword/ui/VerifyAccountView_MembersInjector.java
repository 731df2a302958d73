/*
 * Fills the presenter and activity fields of a VerifyAccountView from two providers. injectMembers
 * rejects a null view with a NullPointerException, then sets the presenter before the activity.
 * The static inject methods each set a single field from a provider and do not check the view for
 * null.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import android.app.Activity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VerifyAccountView_MembersInjector implements MembersInjector<VerifyAccountView> {
  private final Provider<VerifyAccountPresenter> presenterProvider;

  private final Provider<Activity> activityProvider;

  public VerifyAccountView_MembersInjector(
      Provider<VerifyAccountPresenter> presenterProvider,
      Provider<Activity> activityProvider) {
    // Checked only when JVM assertions are enabled; otherwise a null provider is kept and fails on
    // first use.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
  }

  public static MembersInjector<VerifyAccountView> create(
      Provider<VerifyAccountPresenter> presenterProvider,
      Provider<Activity> activityProvider) {
    return new VerifyAccountView_MembersInjector(presenterProvider, activityProvider);
  }

  @Override
  public void injectMembers(VerifyAccountView instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
    instance.activity = activityProvider.get();
  }

  public static void injectPresenter(
      VerifyAccountView instance, Provider<VerifyAccountPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }

  public static void injectActivity(
      VerifyAccountView instance, Provider<Activity> activityProvider) {
    instance.activity = activityProvider.get();
  }
}

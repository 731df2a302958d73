/*
 * Dagger members injector for HomeActivity: each injectMembers call writes the analytics
 * provider's get() result into the activity's analytics field, which stays unset until then.
 */
package com.dorvania.app.home;

import com.dorvania.app.analytics.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<Analytics> analyticsProvider;

  public HomeActivity_MembersInjector(Provider<Analytics> analyticsProvider) {
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<HomeActivity> create(Provider<Analytics> analyticsProvider) {
    return new HomeActivity_MembersInjector(analyticsProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // A null activity fails here with a clear message instead of failing at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.analytics = analyticsProvider.get();
  }
}

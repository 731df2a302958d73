/*
 * Lets an activity-scoped Dagger graph obtain the HomeTabNotifier passed to the constructor; the
 * provider returns that same instance rather than creating one.
 */
package com.dorvania.app;

import android.support.annotation.NonNull;

import com.dorvania.app.dagger.PerActivity;

import dagger.Provides;

@PerActivity
@dagger.Module(
    includes = {
        ActivityModule.class,
    }
)
public class HomeModule {

  private final HomeTabNotifier homeTabNotifier;

  public HomeModule(@NonNull HomeTabNotifier homeTabNotifier) {
    this.homeTabNotifier = homeTabNotifier;
  }

  @Provides
  @PerActivity
  HomeTabNotifier provideHomeTabNotifier() {
    return homeTabNotifier;
  }
}

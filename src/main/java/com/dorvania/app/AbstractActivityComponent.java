/*
 * Dagger component for one activity's scope, built on ApplicationComponent and ActivityModule.
 * Dependents can reach the activity, its Context and its lifecycle event stream through it.
 */
package com.dorvania.app;

import android.app.Activity;
import android.content.Context;

import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.rx.ActivityLifecycleEvent;

import dagger.Component;

import rx.Observable;

@PerActivity
@Component(
    dependencies = ApplicationComponent.class,
    modules = ActivityModule.class
)
public interface AbstractActivityComponent {
    Observable<ActivityLifecycleEvent> getLifecycleObservable();
    Activity getActivity();
    Context getActivityContext();
}

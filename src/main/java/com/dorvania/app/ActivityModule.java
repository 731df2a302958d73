/*
 * Dagger module that puts objects built by the activity into the per-activity graph. The
 * constructor captures the activity, its lifecycle observable and its permission helper, and each
 * @PerActivity provider returns them as they are. The Context binding resolves to the same
 * activity instance. The location provider is built from that Context, so it is tied to the
 * activity rather than to the application.
 */
package com.dorvania.app;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.rx.RxActivityPermissions;

import dagger.Provides;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;

@dagger.Module
public class ActivityModule {
    private final Activity activity;
    private final Observable<ActivityLifecycleEvent> activityLifecycleObservable;
    private final RxActivityPermissions permissions;

    public ActivityModule(
            @NonNull final Activity activity,
            @NonNull final Observable<ActivityLifecycleEvent> activityLifecycleObservable,
            @NonNull final RxActivityPermissions permissions
    ) {
        this.activity = activity;
        this.activityLifecycleObservable = activityLifecycleObservable;
        this.permissions = permissions;
    }

    @PerActivity
    @Provides
    Activity provideActivity() {
        return activity;
    }

    @PerActivity
    @Provides
    Context provideActivityContext(Activity activity) {
        return activity;
    }

    @PerActivity
    @Provides
    Observable<ActivityLifecycleEvent> provideActivityEventObservable() {
        return activityLifecycleObservable;
    }

    @PerActivity
    @Provides
    RxActivityPermissions provideRxPermissions() {
        return permissions;
    }

    @PerActivity
    @Provides
    static ReactiveLocationProvider provideReactiveLocationProvider(Context context) {
        return new ReactiveLocationProvider(context);
    }
}

/*
 * Base activity that publishes its lifecycle as an observable stream of events and owns the
 * RxActivityPermissions helper, forwarding system permission results to it. Create, start and
 * resume are emitted after the superclass call, pause, stop and destroy before it, so subscribers
 * react while the activity is still in the earlier state.
 */
package com.dorvania.app.rx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import rx.Observable;
import rx.subjects.BehaviorSubject;

@SuppressLint("Registered")
public class RxAppCompatActivity extends AppCompatActivity {
    /**
     * A BehaviorSubject replays the latest event, so a late subscriber learns the current state at
     * once.
     */
    private final BehaviorSubject<ActivityLifecycleEvent> lifecycleSubject = BehaviorSubject.create();

    /**
     * Assigned in onCreate, so permissions() returns null before that.
     */
    private RxActivityPermissions permissions;

    @CheckResult
    @NonNull
    public final Observable<ActivityLifecycleEvent> lifecycle() {
        return this.lifecycleSubject.asObservable();
    }

    @Override
    @CallSuper
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is what delivers results to requests made through permissions();
        // overrides must call super to keep it.
        this.permissions.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @NonNull
    public final RxActivityPermissions permissions() {
        return permissions;
    }

    // ---------- Lifecycle -----------

    @Override
    @CallSuper
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityLifecycleEvent.CREATE);
        permissions = new RxActivityPermissions(this);
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityLifecycleEvent.START);
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityLifecycleEvent.RESUME);
    }

    @Override
    @CallSuper
    protected void onPause() {
        lifecycleSubject.onNext(ActivityLifecycleEvent.PAUSE);
        super.onPause();
    }

    @Override
    @CallSuper
    protected void onStop() {
        lifecycleSubject.onNext(ActivityLifecycleEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityLifecycleEvent.DESTROY);
        super.onDestroy();
    }
}

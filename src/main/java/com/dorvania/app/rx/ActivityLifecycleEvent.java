package com.dorvania.app.rx;

/**
 * Lifecycle events emitted by RxAppCompatActivity.lifecycle().
 */
public enum ActivityLifecycleEvent {
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}

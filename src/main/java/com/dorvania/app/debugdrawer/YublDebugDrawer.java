package com.dorvania.app.debugdrawer;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * The debug drawer of an activity. This build has no debug features (see DebugDrawerSettings and
 * YublDebugUtils), so the drawer adds no views and its lifecycle calls do nothing.
 */
public class YublDebugDrawer {

    public YublDebugDrawer(@NonNull Activity activity) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * Lets a drawer placed under the status bar keep its content clear of it. Nothing to fit here.
     */
    public void fitSystemWindows(@NonNull Activity activity) {
    }
}

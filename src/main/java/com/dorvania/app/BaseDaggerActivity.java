/*
 * Gives each DaggerActivity subclass its own EventManager, created in onCreate, with a
 * NotificationHelper registered under the key Integer.MIN_VALUE. The manager runs between onStart
 * and onStop. Notifications are enabled only between onResume and onPause, so the helper is
 * switched on only while the activity is in the foreground.
 */
package com.dorvania.app;

import android.os.Bundle;

import com.dorvania.app.dagger.DaggerActivity;
import com.dorvania.app.notifications.EventManager;
import com.dorvania.app.notifications.NotificationHelper;

/**
 * A base activity used for other activities in the application.
 */
public abstract class BaseDaggerActivity<T> extends DaggerActivity<T> {

    /**
     * Event manager which manages event handlers
     */
    private EventManager eventManager;
    /**
     * Default notification handler which handles notifications
     */
    private NotificationHelper notificationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both objects are created after super.onCreate returns, so code running inside the
        // superclass's onCreate cannot reach them yet.
        notificationHelper = new NotificationHelper(this);
        eventManager = new EventManager();
        eventManager.putHandler(Integer.MIN_VALUE, notificationHelper);
    }

    @Override
    protected void onResume() {
        super.onResume();
        notificationHelper.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        notificationHelper.setEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        eventManager.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Events stop after super.onStop, mirroring onStart, which starts them after
        // super.onStart.
        eventManager.stop();
    }

}

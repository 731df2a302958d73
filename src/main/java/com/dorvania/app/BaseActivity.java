package com.dorvania.app;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.dorvania.app.debugdrawer.YublDebugDrawer;
import com.dorvania.app.notifications.EventManager;
import com.dorvania.app.notifications.NotificationHelper;
import com.dorvania.app.rx.RxAppCompatActivity;
import com.dorvania.model.Model;
import com.dorvania.model.ServerErrorListener;
import com.dorvania.model.exception.InternalServerException;
import com.dorvania.model.toolbox.NetworkUtils;
import com.dorvania.yubl.R;

/**
 * A base activity used for other activities in the application.
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    /**
     * Can be used by child classes to check if activity is currently visible
     */
    protected boolean activityVisible;

    /**
     * Listens for internet connection changes
     */
    private ConnectionChangeReceiver connectionChangeReceiver = new ConnectionChangeReceiver();
    /**
     * Can be used by child classes to check if there is an internet connection
     */
    private boolean isNetworkAvailable;
    /**
     * Listener currently set on the global config by a BaseActivity, if any
     */
    private static ServerErrorListener registeredServerErrorListener;
    /**
     * Listens for server errors and displays them
     */
    private final ServerErrorListener serverErrorListener = new ServerErrorListener() {
        @Override
        public void onServerError(InternalServerException error) {
            // Internal server exceptions could occur on a worker thread
            // to be able to show a toast on the UI thread, runOnUiThread must be used
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleInternalServerError();
                }
            });

        }
    };

    /**
     * Tracks destruction on platform versions where the activity cannot report it itself
     */
    private boolean isDestroyed;
    /**
     * Event manager which manages event handlers
     */
    private EventManager eventManager;
    /**
     * Default notification handler which handles notifications
     */
    private NotificationHelper notificationHelper;
    private YublDebugDrawer debugDrawer;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public EventManager events() {
        return eventManager;
    }

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed() exists only from API 17; on older versions the flag set in
        // onDestroy answers instead.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN
                ? super.isDestroyed()
                : isDestroyed;
    }

    public void debugDrawerFitSystemWindows() {
        // Throws NullPointerException if called before the first onStart, because the drawer is
        // created there.
        debugDrawer.fitSystemWindows(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, unlike BaseDaggerActivity; events() and notifications()
        // return null until this runs.
        notificationHelper = new NotificationHelper(this);
        eventManager = new EventManager();
        eventManager.putHandler(Integer.MIN_VALUE, notificationHelper);
        super.onCreate(savedInstanceState);
    }

    /**
     * Gets called when there is a change in internet connection
     *
     * @param connected whether there is an internet connection
     */
    protected void onNetworkStateChange(boolean connected) {

    }

    /**
     * @return if there is an internet connection
     */
    protected boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        notificationHelper.setEnabled(true);
        // debugDrawer is non-null here because onStart always precedes onResume.
        debugDrawer.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
        notificationHelper.setEnabled(false);
        debugDrawer.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        eventManager.start();
        // Sampled on start because the receiver ignores broadcasts while the activity is not
        // visible.
        isNetworkAvailable = NetworkUtils.isOnline(this);
        // Create a connection event broadcaster and register for
        // network state changes
        IntentFilter networkChangeFilter = new IntentFilter();
        networkChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Only senders holding ACCESS_NETWORK_STATE can deliver to this receiver; the null handler
        // makes onReceive run on the main thread.
        registerReceiver(connectionChangeReceiver,
                networkChangeFilter,
                Manifest.permission.ACCESS_NETWORK_STATE, null);
        // Set up error handling.
        Model.config().setServerErrorListener(serverErrorListener);
        registeredServerErrorListener = serverErrorListener;

        // Created once and reused across later start/stop cycles of the same activity.
        if (debugDrawer == null) {
            debugDrawer = new YublDebugDrawer(this);
        }

        debugDrawer.onStart();
    }

    @Override
    protected void onStop() {
        // Must mirror onStart: unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        eventManager.stop();
        // Put (un)registration of services here to take advantage of
        // more meaningful lifecycle events (onStart/onStop)
        unregisterReceiver(connectionChangeReceiver);
        if (registeredServerErrorListener == serverErrorListener) {
            Model.config().setServerErrorListener(null);
            registeredServerErrorListener = null;
        }
        debugDrawer.onStop();
        super.onStop();
    }

    /**
     * @return default notification helper
     */
    protected NotificationHelper notifications() {
        return notificationHelper;
    }

    /**
     * When reached through serverErrorListener this already runs on the UI thread, so overrides
     * may touch views directly.
     */
    protected void handleInternalServerError() {
        Toast.makeText(this, R.string.toast_internal_server_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    private void onUpdateNetworkState() {
        // Broadcasts that arrive while paused are dropped, and onResume does not resample, so the
        // value can lag until the next change or onStart.
        if (activityVisible) {
            isNetworkAvailable = NetworkUtils.isOnline(this);
            onNetworkStateChange(isNetworkAvailable);
        }
    }

    /**
     * Class which responds with updating network state when internet connection changes
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        /**
         * Also fires right after registration, because the connectivity broadcast is sticky.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            onUpdateNetworkState();
        }
    }
}

/*
 * Holds the shared plumbing the per-feature models work through: a network data source, an offline
 * data access layer over one database helper, a task dispatcher, a sync manager and the
 * subscription manager passed in. Session state such as the access token, session id and user id
 * lives in model preferences. The token and session setters push the new value into the network
 * source before persisting it, so the two stay aligned. Requests go through submit, which binds a
 * subscriber to a URI and queues a network task. handleNetworkException routes auto-logout,
 * forced-upgrade and server-error exceptions to weakly held listeners or to logout. The
 * constructor restores a saved token into the network layer and, when one exists, starts the web
 * socket service and a sync.
 */
package com.dorvania.model.internal.model;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvania.model.ApplicationForceUpgradeListener;
import com.dorvania.model.Configuration;
import com.dorvania.model.Model;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Server;
import com.dorvania.model.ServerErrorListener;
import com.dorvania.model.Subscriber;
import com.dorvania.model.exception.AutoLogoutException;
import com.dorvania.model.exception.ForceUpgradeException;
import com.dorvania.model.exception.InternalServerException;
import com.dorvania.model.internal.DataAccessLayer;
import com.dorvania.model.internal.InternalUriBuilder;
import com.dorvania.model.internal.InternalUtils;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.network.NetworkConfig;
import com.dorvania.model.internal.network.NetworkDataSource;
import com.dorvania.model.internal.network.VolleyConfig;
import com.dorvania.model.internal.offline.OfflineDAL;
import com.dorvania.model.internal.offline.OfflineDBOpenHelper;
import com.dorvania.model.internal.service.FileUploadService;
import com.dorvania.model.internal.subscription.SubscriptionManager;
import com.dorvania.model.internal.sync.SyncManager;
import com.dorvania.model.internal.tasks.TaskDispatcher;
import com.dorvania.model.internal.tasks.network.NetworkRequestTask;
import com.dorvania.model.internal.websocket.WebSocketService;
import com.dorvania.model.toolbox.PreferenceUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Common config and utility methods for use by other models within this package.
 */
public class SharedModelConfig {

    // Preference keys
    private static final String PREF_USER_ID = "user-id";
    private static final String PREF_SERVER_ACCESS_TOKEN = "server-access-token";
    private static final String PREF_SERVER_SESSION_ID = "server-session-id";
    private static final String PREF_PRIVACY_FILTER = "settings_privacy_filter";
    private static final String PREF_PRIVATE = "settings_privacy_private_profile";
    private static final String PREF_VERIFYING_PHONE_NUMBER = "verifying_phone_number";
    private static final String PREF_ACCOUNT_VALIDATED = "account_validated";
    private static final String PREF_APP_VERSION_NUMBER = "app_version_number";
    private static final String PREF_FIRST_TIME_USER = "first-time-user";

    private static final String TAG = SharedModelConfig.class.getSimpleName();

    /**
     * Told of every change made through setAccessToken, including the null passed when clear()
     * signs the user out.
     */
    public interface AccessTokenListener {
        void onAccessTokenUpdated(@Nullable String accessToken);
    }

    private final Context context;
    private final NetworkDataSource networkDataSource;
    private final DataAccessLayer dataAccessLayer;
    private final TaskDispatcher taskDispatcher;
    private final SyncManager syncManager;
    private final SubscriptionManager subscriptionManager;
    private final boolean offlineEnabled;

    /**
     * Weak references, so this long-lived object does not keep the listeners alive; once one is
     * collected, handleNetworkException still returns true for its exception kind but no callback
     * runs.
     */
    private WeakReference<ApplicationForceUpgradeListener> applicationForceUpgradeListenerWeakReference;
    private WeakReference<ServerErrorListener> serverErrorListenerWeakReference;

    /**
     * Held strongly, unlike the two listeners above; passing null to setAccessTokenListener drops
     * it.
     */
    private AccessTokenListener listener;

    /**
     * Order matters here: Volley is initialised with the same network config before the network
     * data source is built from it, and the stored token and session id are copied into that
     * source before any sync is requested.
     */
    public SharedModelConfig(Application app, SubscriptionManager subscriptionManager, boolean offlineEnabled) {
        this.context = app;
        this.subscriptionManager = subscriptionManager;
        OfflineDBOpenHelper openHelper = OfflineDBOpenHelper.getInstance(context);
        this.offlineEnabled = offlineEnabled;
        dataAccessLayer = new OfflineDAL(openHelper);
        NetworkConfig networkConfig = Configuration.newNetworkConfig(context);
        VolleyConfig.initialise(networkConfig);
        networkDataSource = new NetworkDataSource(networkConfig);
        // Both values are null when never stored, so a fresh install starts with no credentials
        // while a restart reuses the previous session.
        networkDataSource.setAccessToken(getAccessToken());
        networkDataSource.setSessionId(getSessionId());
        taskDispatcher = new TaskDispatcher();
        syncManager = new SyncManager(this);
        // A stored token means a user signed in on an earlier run, so live updates and a sync
        // start straight away; a fresh install skips both.
        if (getAccessToken() != null) {
            startWebSocketService();
            syncManager.requestSync();
        }
        // Runs last, once the network source and sync manager this config exposes already exist.
        FileUploadService.initialise(context, this);
    }

    public @NonNull Context getContext() {
        return context;
    }

    public NetworkDataSource network() {
        return networkDataSource;
    }

    public DataAccessLayer dal() {
        return dataAccessLayer;
    }

    public TaskDispatcher tasks() {
        return taskDispatcher;
    }

    public SyncManager syncManager() {
        return syncManager;
    }

    public SubscriptionManager subscriptions() {
        return subscriptionManager;
    }

    /**
     * Read from preferences on each call rather than cached; because apply() updates the in-memory
     * preferences at once, this sees a new token even before it reaches disk.
     */
    @Nullable
    public String getAccessToken() {
        return getSharedPrefs().getString(PREF_SERVER_ACCESS_TOKEN, null);
    }

    /**
     * Updates the network source, then storage, then the listener. Clearing uses synchronous
     * commit() so the removal is on disk before returning, while a new token is written
     * asynchronously with apply().
     */
    protected void setAccessToken(String accessToken) {
        networkDataSource.setAccessToken(accessToken);
        if (accessToken == null) {
            getSharedPrefs().edit().remove(PREF_SERVER_ACCESS_TOKEN).commit();
        }
        else {
            getSharedPrefs().edit().putString(PREF_SERVER_ACCESS_TOKEN, accessToken).apply();
        }
        if (listener != null) {
            listener.onAccessTokenUpdated(accessToken);
        }
    }

    public void setAccessTokenListener(@Nullable AccessTokenListener listener) {
        this.listener = listener;
    }

    @Nullable
    public String getSessionId() {
        return getSharedPrefs().getString(PREF_SERVER_SESSION_ID, null);
    }

    /**
     * Same pattern as setAccessToken, but no listener is notified.
     */
    protected void setSessionId(String sessionId) {
        networkDataSource.setSessionId(sessionId);
        if (sessionId == null) {
            getSharedPrefs().edit().remove(PREF_SERVER_SESSION_ID).commit();
        }
        else {
            getSharedPrefs().edit().putString(PREF_SERVER_SESSION_ID, sessionId).apply();
        }
    }

    /**
     * Defaults to true when the key has never been written, as on a fresh install.
     */
    public boolean isFirstTimeUser() {
        return getSharedPrefs().getBoolean(PREF_FIRST_TIME_USER, true);
    }

    protected void setFirstTimeUser(boolean firstTimeUser) {
        getSharedPrefs().edit().putBoolean(PREF_FIRST_TIME_USER, firstTimeUser).commit();
    }

    /**
     * Written asynchronously with apply(); passing null removes the entry, as SharedPreferences
     * does for null strings.
     */
    public void setVerifyingPhoneNumber(String phoneNumber) {
        getSharedPrefs().edit().putString(PREF_VERIFYING_PHONE_NUMBER, phoneNumber).apply();
    }

    @Nullable
    public String getVerifyingPhoneNumber() {
        return getSharedPrefs().getString(PREF_VERIFYING_PHONE_NUMBER, null);
    }

    /**
     * The service receives the token current at call time as the access_token extra; calling again
     * after a token change delivers a new intent carrying the new value.
     */
    public void startWebSocketService() {
        Intent webSocketIntent = new Intent(context, WebSocketService.class);
        webSocketIntent.putExtra("access_token", getAccessToken());
        context.startService(webSocketIntent);
    }

    public void stopWebSocketService() {
        Intent webSocketIntent = new Intent(context, WebSocketService.class);
        context.stopService(webSocketIntent);
    }

    /**
     * Lazily creates the directory, with any missing parents, under the app cache directory before
     * returning it.
     */
    public File getAssetsCacheDir() {
        File assetsDir = new File(context.getCacheDir(), Configuration.getAssetsCacheDir());
        if (!assetsDir.exists()) {
            assetsDir.mkdirs();
        }
        return assetsDir;
    }

    /**
     * Only the address used by the network source changes; the stored token and session id are
     * kept.
     */
    public void setServer(Server server) {
        networkDataSource.setServerAddress(server.getServerAddress());
    }

    /**
     * The web socket is stopped first, while the old token is still in place. Then the token is
     * removed, with the listener told null, the user id is removed, the offline store is wiped and
     * preferences are cleared through PreferenceUtils.
     */
    public void clear() {
        stopWebSocketService();
        setAccessToken(null);
        network().setAccessToken(null);
        setUserId(null);
        dataAccessLayer.clearAll();
        PreferenceUtils.clearAll(context);
    }

    /**
     * The subscription URI defaults to one built from the request path. A given subscriber is
     * first unsubscribed and then subscribed on that URI, so resubmitting with the same subscriber
     * does not add it a second time. The URI is recorded on the request before the task is built
     * and queued.
     */
    public <T> void submit(@NonNull Request<T> request, @Nullable Uri subscriptionUri, @Nullable Subscriber<T> subscriber) {
        Uri uri;
        if (subscriptionUri != null) {
            uri = subscriptionUri;
        }
        else {
            uri = InternalUriBuilder.buildUri(request.getPath());
        }
        request.setSubscriptionUri(uri);
        if (subscriber != null) {
            subscriptionManager.unsubscribe(uri, subscriber);
            subscriptionManager.subscribe(uri, subscriber);
        }
        NetworkRequestTask<T> task = new NetworkRequestTask<>(context, this, request);
        taskDispatcher.submit(task);
    }

    /**
     * Lets the URI be derived from the request path.
     */
    public <T> void submit(@NonNull Request<T> request, @Nullable Subscriber<T> subscriber){
        submit(request, null, subscriber);
    }

    /**
     * Returns true for the three known kinds even when their listener was never set or has been
     * collected; any other exception returns false and is left to the caller. Example: an
     * IOException yields false, while an InternalServerException with no listener is still logged
     * and yields true.
     */
    public boolean handleNetworkException(@NonNull Exception exception) {
        boolean handled = false;
        if (exception instanceof AutoLogoutException) {
            handleAutoLogout();
            handled = true;
        }
        else if (exception instanceof ForceUpgradeException) {
            if (applicationForceUpgradeListenerWeakReference != null) {
                ApplicationForceUpgradeListener listener = applicationForceUpgradeListenerWeakReference.get();
                if (listener != null) {
                    listener.onApplicationForceUpgradeRequested();
                }
            }
            handled = true;
        }
        else if (exception instanceof InternalServerException) {
            if (serverErrorListenerWeakReference != null) {
                ServerErrorListener listener = serverErrorListenerWeakReference.get();
                if (listener != null) {
                    listener.onServerError((InternalServerException)exception);
                }
            }
            Log.e(TAG, "Internal server error: " + exception.getMessage());
            handled = true;
        }
        return handled;
    }

    public boolean isOfflineEnabled() {
        return offlineEnabled;
    }

    /**
     * Replaces any earlier listener. Only a weak reference is kept, so the caller must hold the
     * listener itself or callbacks stop once it is collected.
     */
    public void setApplicationForceUpgradeListener(@NonNull ApplicationForceUpgradeListener listener) {
        applicationForceUpgradeListenerWeakReference = new WeakReference<>(listener);
    }

    /**
     * Same weak-reference rule as the force-upgrade listener.
     */
    public void setServerErrorListener(@NonNull ServerErrorListener listener) {
        serverErrorListenerWeakReference = new WeakReference<>(listener);
    }

    @Nullable
    public String getUserId() {
        return getSharedPrefs().getString(PREF_USER_ID, null);
    }

    /**
     * Synchronous commit; passing null removes the stored id.
     */
    protected void setUserId(String userId) {
        getSharedPrefs().edit().putString(PREF_USER_ID, userId).commit();
    }

    /**
     * Writes to the default shared preferences rather than the model preferences used elsewhere
     * here, in one synchronous commit so the private flag and the filter change together.
     */
    protected void setUserPrivacy(boolean isPrivate, String filter) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(PREF_PRIVATE, isPrivate)
            .putString(PREF_PRIVACY_FILTER, filter)
            .commit();
    }

    protected File getResourcesCacheDir() {
        File resourcesDir = new File(context.getCacheDir(), Configuration.getResourcesCacheDir());
        if (!resourcesDir.exists()) {
            resourcesDir.mkdirs();
        }
        return resourcesDir;
    }

    public boolean isAccountValidated() {
        return getSharedPrefs().getBoolean(PREF_ACCOUNT_VALIDATED, false);
    }

    protected void setAccountValidated(boolean validated) {
        getSharedPrefs().edit().putBoolean(PREF_ACCOUNT_VALIDATED, validated).commit();
    }

    /**
     * With nothing stored, the default of -1 differs from a non-negative version number, so a
     * first launch counts as new. Example: stored 41 and current 42 give true, and the result
     * stays true until setCurrentAppVersion stores 42.
     */
    protected boolean isNewAppVersion() {
        int lastVersionNumber = getSharedPrefs().getInt(PREF_APP_VERSION_NUMBER, -1);
        int currentVersionNumber = InternalUtils.getAppVersionNumber(context);
        return lastVersionNumber != currentVersionNumber;
    }

    protected void setCurrentAppVersion() {
        int currentVersionNumber = InternalUtils.getAppVersionNumber(context);
        getSharedPrefs().edit().putInt(PREF_APP_VERSION_NUMBER, currentVersionNumber).apply();
    }

    /**
     * Read from the separate GCM preferences under the "token" key, not from the model
     * preferences.
     */
    @Nullable
    protected String getDeviceToken() {
        return getGcmSharedPrefs().getString("token", null);
    }

    /**
     * Marks the token as sent only if it still equals the stored one. Example: passing "abc" while
     * "xyz" is stored, or while nothing is stored, writes nothing.
     */
    protected void setDeviceTokenSent(@NonNull String deviceToken) {
        String lastDeviceToken = getDeviceToken();
        if (deviceToken.equals(lastDeviceToken)) {
            getGcmSharedPrefs().edit().putBoolean("token_sent", true).commit();
        }
    }

    /**
     * Looked up on each call rather than cached in a field.
     */
    private SharedPreferences getSharedPrefs() {
        return PreferenceUtils.getModelPreferences(context);
    }

    private SharedPreferences getGcmSharedPrefs() {
        return PreferenceUtils.getGcmPreference(context);
    }

    /**
     * Logs out through the public account model, then publishes a LOGOUT remote event on the
     * user/logout event URI so subscribers there are told.
     */
    private void handleAutoLogout() {
        Model.account().logout(true);
        Uri autoLogoutUri = InternalUriBuilder.fromEvent("user/logout");
        subscriptionManager.notifyUpdate(autoLogoutUri, new RemoteEvent("LOGOUT"));
    }
}

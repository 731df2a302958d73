/*
 * Application that builds the server configuration at process start, optionally pointing every
 * host at the one server named by the yubl.server system property. It then builds the dependency
 * graph and the shared Model and connects token updates, forced upgrades and remote logout to
 * them. A lifecycle callback counts resumed activities in static state. That count decides whether
 * a remote logout or an upgrade runs now or waits for the next activity, and it schedules the
 * websocket to stop five seconds after the last activity pauses. initialise runs in onCreate and
 * must finish before getApp or getComponent return non-null values.
 */
package com.dorvania.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.dagger.HasComponent;
import com.dorvania.app.entry.EntryActivity;
import com.dorvania.app.entry.login.LoginActivity;
import com.dorvania.app.feature.cache.BitmapCache;
import com.dorvania.app.feature.debug.DebugDrawerSettings;
import com.dorvania.app.feature.debug.DebugSettings;
import com.dorvania.app.network.AccessTokenInterceptor;
import com.dorvania.app.network.Cache;
import com.dorvania.app.network.Host;
import com.dorvania.app.network.NetworkModule;
import com.dorvania.app.network.SessionExpiredInterceptor;
import com.dorvania.app.tasks.LogoutTask;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.app.toolbox.StringUtils;
import com.dorvania.app.user.UserSettings;
import com.dorvania.app.utils.Fonts;
import com.dorvania.framework.utils.SystemUtils;
import com.dorvania.model.ApplicationForceUpgradeListener;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.model.internal.gcm.GcmRegistrationIntentService;
import com.dorvania.model.internal.gcm.YublGcmListenerService;
import com.dorvania.model.internal.model.SharedModelConfig;
import com.dorvania.model.internal.network.UserAgent;
import com.dorvania.yubl.R;

import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import rx.functions.Action1;

/**
 * Main application to launch stuff.
 */
public class YublAndroidApp extends MultiDexApplication implements HasComponent<ApplicationComponent> {
    // Milliseconds before closing websocket service
    private static final long FIVE_SECOND_MILLIS = 5 * 1000;

    private static final String TAG = YublAndroidApp.class.getName();
    /**
     * Assigned in initialise only after injection, so it is null until onCreate has run.
     */
    private static YublAndroidApp instance;
    /**
     * Incremented on every activity resume and decremented on every pause, so it counts resumed
     * activities. isRunning, the upgrade listener and onActivityPaused all read it.
     */
    private static int runningActivities = 0;
    /**
     * Set when a remote logout arrives while no activity is resumed; the next onActivityResumed
     * clears it and performs the logout there.
     */
    private static boolean pendingAutoLogoutEvent = false;

    private static final String APPSFLYER_DEV_KEY = "com.appsflyer.DevKey";

    /**
     * Filled by applicationComponent.inject in initialise and null before that call.
     */
    @Inject Cache cache;
    @Inject BitmapCache bitmapCache;
    @Inject AccessTokenInterceptor accessTokenInterceptor;
    @Inject SessionExpiredInterceptor sessionExpiredInterceptor;
    @Inject Analytics analytics;

    private ApplicationComponent applicationComponent;
    private BuildFlavour buildFlavour;
    private DebugSettings debugSettings;
    /**
     * Set when an upgrade is requested with no resumed activity; the next onActivityStarted clears
     * it and launches the upgrade.
     */
    private boolean forceUpgradePending;
    /**
     * Main-looper handler created in initialise; logout and the websocket stopper post to it, so
     * neither can run before initialise.
     */
    private Handler handler;

    private final Subscriber<RemoteEvent> autoLogoutEventSubscriber = new BaseSubscriber<RemoteEvent>() {
        @Override
        public void onUpdate(final Uri uri, final RemoteEvent object) {
            // Only events of type LOGOUT act; all other remote events are ignored.
            if ("LOGOUT".equals(object.getType())) {
                handleAutoLogout();
            }
        }
    };

    private final AppsFlyerConversionListener appsFlyerConversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            // Null conversion data is dropped; the other three callbacks ignore their input.
            if (conversionData != null) {
                appsFlyerConversionLoaded(conversionData);
            }
        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
        }
    };

    public interface Injector {
        void inject(YublAndroidApp yublAndroidApp);
    }

    public static YublAndroidApp getApp() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialise();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final UserAgent userAgent = SystemUtils.getUserAgent(this, getString(R.string.user_agent_format));
        Model.setUserAgent(userAgent);
    }

    /**
     * Starts attribution tracking through initializeAnalytics; initialise does not call this, so
     * tracking begins only when a caller does.
     */
    public void onAppLaunched() {
        initializeAnalytics();
    }

    /**
     * True while at least one activity is between onResume and onPause.
     */
    public boolean isRunning() {
        return runningActivities > 0;
    }

    public BuildFlavour getBuildFlavour() {
        return buildFlavour;
    }

    public DebugSettings getDebugSettings() {
        return debugSettings;
    }

    @Override
    @NonNull
    public ApplicationComponent getComponent() {
        return applicationComponent;
    }

    public Cache getCache() {
        return cache;
    }
    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    /**
     * Clearing the token first turns repeat calls into no-ops, including repeated session-expired
     * callbacks. The task is posted, so a caller's next steps on the main thread (the model's
     * logout reads the stored token for its request) run before it clears the stored token.
     */
    public void logout() {
        if (accessTokenInterceptor.getAccessToken() != null) {
            accessTokenInterceptor.setAccessToken(null);
            analytics.logout();
            startActivity(EntryActivity.newLaunchIntent(this));
            handler.post(() -> new LogoutTask(this).execute());
        }
    }

    protected void initialise() {
        // System property yubl.server (e.g. "http://127.0.0.1:8080") points every host at that one server.
        final String server = System.getProperty("yubl.server");
        // With server S set, the websocket address is S with its leading "http" replaced by "ws"
        // plus "/ws", so an https server becomes wss; the web address is S plus "/web".
        buildFlavour = new BuildFlavour(
                this,
                "prod",
                server == null ? "https://api.app.example" : server,
                server == null ? "wss://ws.app.example" : server.replaceFirst("^http", "ws") + "/ws",
                server == null ? "https://view.app.example" : server + "/web"
        );

        // Loads the time-zone data for the backport date library before any later step can use
        // dates.
        AndroidThreeTen.init(this);

        // Each call asks buildFlavour for the current server instead of caching it, and appends a
        // trailing slash to the base addresses.
        Host host = new Host() {
            @Override
            @NonNull
            public String getEnvironment() {
                return buildFlavour.getServer(YublAndroidApp.this).getName();
            }

            @Override
            @NonNull
            public String getServerAddress() {
                return buildFlavour.getServer(YublAndroidApp.this).getServerAddress() + "/";
            }

            @Override
            @NonNull
            public String getWebSocketAddress() {
                return buildFlavour.getServer(YublAndroidApp.this).getWebSocketAddress() + "/";
            }

            @Override
            @NonNull
            public String getFeedBaseUrl(@NonNull String channel) {
                // For example, channel "public" becomes api "public-feed", giving S plus
                // "/public-feed-api/" when the server property is set.
                return getUrl(channel + "-feed");
            }

            @NonNull private String getUrl(@NonNull String api) {
                StringBuilder baseUrlBuilder = new StringBuilder(
                        String.format(
                                Locale.getDefault(),
                                server == null ? "https://%s-api.app.example/" : server + "/%s-api/",
                                api
                        ));

                return baseUrlBuilder.toString();
            }

            @Override
            @NonNull
            public String getClientEventsUrl() {
                return getUrl("client-events");
            }
        };

        // Both methods read Model.config() on each call; Model is initialised further down, so
        // they must not be called before that.
        final UserSettings userSettings = new UserSettings() {
            @Override
            @Nullable
            public String userId() {
                return Model.config().getUserId();
            }

            @Override
            public boolean accountValidated() {
                return Model.config().isAccountValidated();
            }
        };

        initialiseDevFeatures();

        // Fonts load on a background thread, so onCreate does not wait for them.
        new InitialiseFontsTask(this).execute();

        debugSettings = new DebugDrawerSettings();

        // The component takes the Host and settings built above; inject then fills the @Inject
        // fields, which every later step that uses the interceptors or analytics depends on.
        applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this, userSettings, debugSettings))
                .networkModule(new NetworkModule(host))
                .build();
        applicationComponent.inject(this);

        // Published after injection, so getApp returns an app whose injected fields are already
        // set.
        instance = this;

        handler = new Handler(Looper.getMainLooper());

        UserAgent userAgent = SystemUtils.getUserAgent(this, getString(R.string.user_agent_format));
        // Model uses the same server as Host; the auto-logout subscription goes through
        // Model.account() and so must follow this call.
        Model.initialize(this, buildFlavour.getServer(this), userAgent, "yubl-stickers", getString(R.string.error_unknown_error_occurred));
        Model.account().subscribeToAutoLogout(autoLogoutEventSubscriber);

        SharedModelConfig config = Model.config();
        config.setApplicationForceUpgradeListener(forceUpgradeListener);
        // The stored token seeds the interceptor now, and later token changes in the config reach
        // it through the listener; a session-expired response calls logout, which clears it again.
        config.setAccessTokenListener(accessToken -> accessTokenInterceptor.setAccessToken(accessToken));
        accessTokenInterceptor.setAccessToken(config.getAccessToken());
        // The raw Action1 cast lets the lambda ignore the value it receives.
        sessionExpiredInterceptor.setAction((Action1) value -> this.logout());
        registerActivityLifecycleCallbacks(new YublActivityLifecycleCallbacks());

        YublGcmListenerService.setNotificationIcons(R.mipmap.ic_launcher, R.mipmap.ic_launcher);
        initialiseAnalytics();

        // Starts GCM registration on every process start.
        final Intent service = new Intent(instance, GcmRegistrationIntentService.class);
        startService(service);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    private void appsFlyerConversionLoaded(@NonNull final Map<String, String> conversionData) {
        // Both values pass through StringUtils.valueOrEmpty before analytics receives them.
        final String campaign = StringUtils.valueOrEmpty(conversionData.get("campaign"));
        final String source = StringUtils.valueOrEmpty(conversionData.get("media_source"));
        analytics.appsFlyerAcquisition(campaign, source);
    }

    /**
     * appInForeground becomes true on the first resume after the app was in the background, and
     * false on a stop that happens while no activity is resumed.
     */
    final class YublActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        private boolean appInForeground = false;
        /**
         * Rechecks appInForeground when it fires, so a stopper posted earlier does nothing if an
         * activity has come back meanwhile.
         */
        private final Runnable websocketStopper = () -> {
            if (!appInForeground) {
                Model.config().stopWebSocketService();
                YublGcmListenerService.setIsAppRunning(false);
            }
        };

        @Override
        public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {
            // The flag is cleared before launching, so a deferred upgrade starts once.
            if (forceUpgradePending) {
                forceUpgradePending = false;
                launchUpgrade();
            }
        }

        @Override
        public void onActivityResumed(final Activity activity) {
            // Counting on resume means a switch between activities briefly hits zero. A's pause
            // schedules the stopper, and B's resume removes it before the five seconds pass.
            ++runningActivities;
            if (pendingAutoLogoutEvent) {
                pendingAutoLogoutEvent = false;
                analytics.logout();
                new LogoutTask(YublAndroidApp.this).execute();
                // The deferred logout opens the login screen from the resumed activity, whereas
                // handleAutoLogout opens the entry screen when it runs immediately.
                startActivity(LoginActivity.getLoginActivityIntent(activity));
            }

            // New activity resumed so running websocket stopper should be unscheduled
            handler.removeCallbacks(websocketStopper);
            boolean prevForegroundState = appInForeground;
            appInForeground = true;

            // Runs only on a background-to-foreground transition. It starts the websocket, logs
            // app-open analytics and marks the GCM listener as running. The extra openApp event
            // also needs a logged-in, validated user with a cached User record.
            if (!prevForegroundState) {
                // We were previously not in foreground, but now we are so start up websocket service.
                Model.config().startWebSocketService();

                String username = getAccountUsername();

                if (Model.account().isLoggedIn() && Model.account().isAccountValidated()) {
                    String userId = Model.account().getCurrentUserId();
                    if (!TextUtils.isEmpty(userId)) {
                        User user = Model.config().dal().getUser(userId);
                        if (user != null) {
                            analytics.openApp(user.getFollowing(), user.getFollowers(), user.isPrivate(), username);
                        }
                    }
                }

                analytics.appOpen(username);
                YublGcmListenerService.setIsAppRunning(true);
            }
        }

        @Override
        public void onActivityPaused(final Activity activity) {
            --runningActivities;

            // With one activity left, pausing it brings the count to 0 and schedules the stopper;
            // any resume within five seconds cancels it.
            if (runningActivities == 0) {
                // schedule websocket stopping in 5 seconds
                handler.postDelayed(websocketStopper, FIVE_SECOND_MILLIS);
            }
        }

        @Override
        public void onActivityStopped(final Activity activity) {
            // Marks the app as backgrounded only if no activity is resumed at stop time; the
            // pending stopper then finds appInForeground false and stops the socket.
            if (runningActivities == 0) {
                appInForeground = false;
                analytics.appClose();
            }
        }

        @Override
        public void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(final Activity activity) {
        }
    }

    /**
     * Hands the injected analytics to GCM registration, so it must run after injection.
     */
    private void initialiseAnalytics() {
        getAccountUsername();
        GcmRegistrationIntentService.setAnalyticsBridge(analytics);
    }

    private void initialiseDevFeatures() {
    }

    private void initialiseStrictMode() {
    }

    /**
     * Returns null when no user id is stored or the local data layer has no User for it.
     */
    @Nullable
    private String getAccountUsername() {
        String username = null;
        final String userId = Model.account().getCurrentUserId();
        if (userId != null) {
            final User user = Model.config().dal().getUser(userId);
            if (user != null) {
                username = user.getUsername();
            }
        }
        return username;
    }

    private void handleAutoLogout() {
        // With no resumed activity, the logout waits for the next resume. Unlike logout(), this
        // path neither checks nor clears the interceptor's access token.
        if (!isRunning()) {
            pendingAutoLogoutEvent = true;
        } else {
            analytics.logout();

            new LogoutTask(this).execute();
            startActivity(EntryActivity.newLaunchIntent(this));
        }
    }

    private void initializeAnalytics() {
        try {
            final ApplicationInfo appInfo = getPackageManager().
                    getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The key comes from the manifest meta-data entry named by APPSFLYER_DEV_KEY; without
            // it, tracking is skipped with only a warning.
            final Object devKey = appInfo.metaData.get(APPSFLYER_DEV_KEY);
            if (devKey == null) {
                Log.w(TAG, "Missing AppsFlyerLib dev key - no analytics");
            } else {
                AppsFlyerLib.setAppsFlyerKey(devKey.toString());
                AppsFlyerLib.sendTracking(getApplicationContext());
                AppsFlyerLib.registerConversionListener(this, appsFlyerConversionListener);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
    }

    @NonNull
    public Analytics getAnalytics() {
        return analytics;
    }

    /**
     * Static nested task, so it holds only the context passed in, here the application.
     */
    static final class InitialiseFontsTask extends AsyncTask<Void, Void, Void> {

        private final Context context;

        InitialiseFontsTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Fonts.INSTANCE.loadAllFonts(context);
            return null;
        }
    }

    private final ApplicationForceUpgradeListener forceUpgradeListener = new ApplicationForceUpgradeListener() {
        @Override
        public void onApplicationForceUpgradeRequested() {
            // The upgrade screen opens now if an activity is resumed; otherwise it is deferred to
            // the next onActivityStarted.
            if (runningActivities > 0) {
                launchUpgrade();
            } else  {
                forceUpgradePending = true;
            }
        }
    };

    private void launchUpgrade() {
        // Started from the application context rather than from an activity.
        startActivity(IntentUtils.newUpgradeIntent(this));
    }
}

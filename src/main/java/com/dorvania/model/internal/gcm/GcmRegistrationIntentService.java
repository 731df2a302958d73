/*
 * Fetches a push registration token from the Google Play services InstanceID for the project id in
 * resources, passes it to the analytics bridge, and registers it with the account backend unless
 * that token was already sent. Before fetching, it looks up the signed-in user and hands that user
 * to the analytics bridge. The static bridge is shared by every instance and is used without a
 * null check, so setAnalyticsBridge must run before any intent is handled. Send state persists in
 * the GCM shared preferences under "token" and "token_sent".
 */
package com.dorvania.model.internal.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.dorvania.app.analytics.AnalyticsBridge;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.R;
import com.dorvania.model.SuccessResult;
import com.dorvania.model.User;
import com.dorvania.model.toolbox.PreferenceUtils;

public class GcmRegistrationIntentService extends IntentService {
    private static final String TAG = GcmRegistrationIntentService.class.getSimpleName();
    private static AnalyticsBridge analyticsBridge;

    public GcmRegistrationIntentService() {
        super(TAG);
    }

    public GcmRegistrationIntentService(String name) {
        super(name);
    }

    public static void setAnalyticsBridge(@NonNull AnalyticsBridge bridge) {
        analyticsBridge = bridge;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, so the blocking getToken call is allowed; any
        // exception from the steps below is only logged.
        try {
            updateAnalyticsToken();
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_project_id), "GCM", null);
            Log.d(TAG, "token received");
            analyticsBridge.pushNotificationDataAvailable("GCM", token);
            sendTokenToServer(token);
        } catch (Exception e) {
            Log.e(TAG, "onHandleIntent: ", e);
        }
    }

    private void sendTokenToServer(final String token) {
        final SharedPreferences preferences = PreferenceUtils.getGcmPreference(this);
        boolean tokenSent = preferences.getBoolean("token_sent", false);

        if (!tokenSent || isNewToken(token)) {
            // The flag is cleared before the network call, so a failed or unfinished update leaves
            // it false and the next run sends the token again.
            preferences.edit()
                    .putBoolean("token_sent", false)
                    .putString("token", token)
                    .apply();


            Model.account().updateDeviceToken(token, new CallbackSubscriber<SuccessResult>() {
                @Override
                public void onUpdate(Uri uri, SuccessResult data) {
                    // Re-reads the stored token in case a later run stored a different one before
                    // this callback, so the flag is only set for the token still stored.
                    if (!isNewToken(token))
                        preferences.edit().putBoolean("token_sent", true).apply();
                }
            });

        }

    }

    private boolean isNewToken(String token) {
        SharedPreferences preferences = PreferenceUtils.getGcmPreference(this);
        String oldToken = preferences.getString("token", null);
        // Stored "abc" and new "abd" give true; with nothing stored the result is also true.
        return TextUtils.isEmpty(oldToken) || !oldToken.equals(token);
    }

    private void updateAnalyticsToken() {
        String userId = Model.account().getCurrentUserId();
        if (userId != null) {
            Model.users().getUser(userId, new CallbackSubscriber<User>() {
                @Override
                public void onUpdate(Uri uri, User user) {
                    analyticsBridge.updateMixPanelPushHandling(user);
                }
            });
        }
    }
}

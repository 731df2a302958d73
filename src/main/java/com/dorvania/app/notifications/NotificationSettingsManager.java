/*
 * Reads the user's on/off switch for a kind of notification from the default shared preferences.
 * Each known setting id maps to a preference key taken from string resources. A null id, an
 * unknown id or an unset preference all yield true, so notifications stay enabled unless the user
 * has switched them off.
 */
package com.dorvania.app.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.dorvania.app.YublAndroidApp;
import com.dorvania.yubl.R;

public class NotificationSettingsManager {
    /**
     * Given a settingId return its actual value
     */
    public static boolean settingValue(@Nullable String settingId) {
        // Starts as true, so it is also the result for a null id or an id matching no case.
        boolean value = true;

        if (settingId != null) {
            // Uses the application-wide context, so this can be called without a view or activity
            // at hand.
            Context context = YublAndroidApp.getApp();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            switch (settingId) {
                case "private_new_yubl":
                    value = sharedPreferences.getBoolean(context.getString(R.string.settings_notification_private_new_yubl), true);
                    break;

                case "private_interaction":
                    value = sharedPreferences.getBoolean(context.getString(R.string.settings_notification_private_interaction), true);
                    break;

                case "friendship":
                    value = sharedPreferences.getBoolean(context.getString(R.string.settings_notification_friendship), true);
                    break;
            }
        }

        return value;
    }
}

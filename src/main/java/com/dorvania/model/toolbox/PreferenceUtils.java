/*
 * Keeps in one place the names of the private SharedPreferences stores the model uses, so callers
 * that go through these getters all reach the same files. It can also wipe the stores on demand,
 * for example through clearAll.
 */
package com.dorvania.model.toolbox;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static final String PREFERENCES_PERMISSIONS = "permissions";
    private static final String PREFERENCES_YUBL_STASH = "preferences_yubl_stash";
    private static final String RECENT_ELEMENTS_MODEL = "model-elements-recent";
    private static final String PREFERENCES_YUBLS = "yubls";

    private PreferenceUtils() {
        throw new IllegalStateException("Non instantiable");
    }

    public static SharedPreferences getModelPreferences(Context context) {
        return context.getSharedPreferences("model-preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getRecentElementsPrefs(Context context) {
        return context.getSharedPreferences(RECENT_ELEMENTS_MODEL, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getGcmPreference(Context context) {
        return context.getSharedPreferences("gcm_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getYublStashPreference(Context context) {
        return context.getSharedPreferences(PREFERENCES_YUBL_STASH, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getYublPreference(Context context) {
        return context.getSharedPreferences(PREFERENCES_YUBLS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPermissionsPreference(Context context) {
        return context.getSharedPreferences(PREFERENCES_PERMISSIONS, Context.MODE_PRIVATE);
    }

    /**
     * Clears four stores with apply, which updates memory at once and writes to disk
     * asynchronously. The gcm store is not cleared: only token_sent is reset to false and its
     * other keys stay. The store returned by getYublPreference is left as it is.
     */
    public static void clearAll(Context context) {
        getModelPreferences(context).edit().clear().apply();
        getRecentElementsPrefs(context).edit().clear().apply();
        getYublStashPreference(context).edit().clear().apply();
        getPermissionsPreference(context).edit().clear().apply();
        getGcmPreference(context).edit().putBoolean("token_sent", false).apply();
    }

}

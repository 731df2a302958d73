/*
 * Runs a runtime permission request for an activity or a fragment, always showing a custom
 * explanation dialog first. Before the dialog, it sums how often each permission was denied
 * before, from counts stored in a preferences file, and checks whether the system wants a
 * rationale shown. From that it chooses between a pre-permission dialog that starts the real
 * request and a denied dialog that opens the app settings. The host must forward its permission
 * result to onRequestPermissionsResult. That method reports to the callback saved by the last
 * requestPermissions call and adds to the stored denial count on failure.
 */
package com.dorvania.app.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;

import com.dorvania.model.toolbox.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionsRequester {
    /**
     * Exactly one of activity and fragment is set, depending on the constructor used. Request and
     * rationale calls prefer the activity.
     */
    private Activity activity;
    private Fragment fragment;
    /**
     * Replaced by each requestPermissions call, so only the most recent request's callback
     * receives results.
     */
    private RequestResult callback;

    public PermissionsRequester(Activity activity) {
        this.activity = activity;
    }

    public PermissionsRequester(Fragment fragment) {
        this.fragment = fragment;
    }

    public void requestPermissions(final int requestCode, @StringRes int rationaleId,
                                   @NonNull final RequestResult callback, @NonNull final String... permissions) {

        this.callback = callback;

        ArrayList<String> googleRationalePermissions = new ArrayList<>();
        ArrayList<String> customRationalePermissions = new ArrayList<>();
        // Summed over all requested permissions. Example: two permissions each denied once give 2,
        // which already passes the threshold below.
        int totalPreviouslyDeniedCount = 0;
        boolean hasGooglePermissionProblems = false;

        for (String permission : permissions) {
            totalPreviouslyDeniedCount += getHasDeniedPermissionRationale(permission);

            if (!hasGooglePermissionProblems && shouldShowGooglePermissionRationale(permission)) {
                hasGooglePermissionProblems = true;
            }

            // Both lists always receive the same permissions in the same order.
            customRationalePermissions.add(permission);
            googleRationalePermissions.add(permission);
        }

        // Example: CAMERA denied twice before, with the system reporting no rationale, gives 2 >
        // 1. The user then gets the denied dialog, whose positive button opens the app's settings
        // page instead of asking again. A single earlier denial, or any permission for which the
        // system still wants a rationale, leads to the pre-permission dialog instead.
        if (totalPreviouslyDeniedCount > 1 && !hasGooglePermissionProblems) {
            showPermissionDialog(googleRationalePermissions, new Runnable() {
                @Override
                public void run() {
                    // getActivity may return null here if a fragment host has since been detached,
                    // and openSettings needs a context.
                    openSettings(getActivity());
                }
            }, new Runnable() {
                @Override
                public void run() {
                    callback.onPermissionDenied(requestCode, Arrays.asList(permissions));
                }
            }, rationaleId, PermissionDialogFragment.DialogType.PERMISSION_DENIED);
        } else {
            showPermissionDialog(customRationalePermissions, new Runnable() {
                @Override
                public void run() {
                    executePermissionRequest(permissions, requestCode);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    callback.onPermissionDenied(requestCode, Arrays.asList(permissions));
                }
            }, rationaleId, PermissionDialogFragment.DialogType.PRE_PERMISSION);
        }
    }

    /**
     * Called by the host with the system's result. Nothing happens if requestPermissions was never
     * called on this instance.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callback != null) {
            // Empty arrays are treated as a denial of the whole request.
            if (permissions.length == 0 || grantResults.length == 0) {
                callback.onPermissionDenied(requestCode, Arrays.asList(permissions));
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                // Only the first denied permission has its count raised, because the method
                // returns right away. The callback still receives the full list, not just the
                // denied ones.
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    setHasDeniedPermissionRationale(permission);
                    callback.onPermissionDenied(requestCode, Arrays.asList(permissions));
                    return;
                }
            }

            // Reached only when every permission in the result was granted.
            callback.onPermissionGranted(requestCode, Arrays.asList(permissions));
        }
    }

    private void showPermissionDialog(ArrayList<String> permissions,
                                      final Runnable yes, final Runnable no,
                                      @StringRes int rationaleId,
                                      PermissionDialogFragment.DialogType type) {
        Activity context = getActivity();

        // With no activity, for example a fragment that is not attached, no dialog is shown and
        // neither callback path runs.
        if (context != null) {
            FragmentManager fm = context.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            PermissionDialogFragment dialog = PermissionDialogFragment.newInstance(permissions, rationaleId, type);
            dialog.setListener(new PermissionDialogFragment.PermissionDialogListener() {
                @Override
                public void onPositiveClicked() {
                    yes.run();
                }

                @Override
                public void onNegativeClicked() {
                    no.run();
                }
            });
            // Shown with a null tag, so repeated requests can stack several dialogs.
            dialog.show(ft, null);
        }
    }

    private void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Opens the settings page as a new task that does not stay in the back stack or in
        // recents.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        context.startActivity(intent);
    }

    /**
     * Returns false when neither host is set.
     */
    private boolean shouldShowGooglePermissionRationale(String permission) {
        boolean result = false;

        if (activity != null) {
            result = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        } else if (fragment != null) {
            result = FragmentCompat.shouldShowRequestPermissionRationale(fragment, permission);
        }

        return result;
    }

    private void executePermissionRequest(String[] permissions, int requestCode) {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else if (fragment != null) {
            FragmentCompat.requestPermissions(fragment, permissions, requestCode);
        }
    }

    @Nullable
    private Activity getActivity() {
        return activity != null ? activity : (fragment != null) ? fragment.getActivity() : null;
    }

    /**
     * Counts are stored under the permission string itself as the key, default 0. They read as 0
     * when no activity is available.
     */
    private int getHasDeniedPermissionRationale(String permission) {
        int timesCount = 0;
        Context context = getActivity();

        if (context != null) {
            SharedPreferences sharedPreferences = getPrefs(context.getApplicationContext());
            timesCount = sharedPreferences.getInt(permission, 0);
        }

        return timesCount;
    }

    private void setHasDeniedPermissionRationale(String permission) {
        Context context = getActivity();

        if (context != null) {
            int timesCount = getHasDeniedPermissionRationale(permission);

            SharedPreferences sharedPreferences = getPrefs(context.getApplicationContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The count is read and then written back plus one, applied asynchronously. Example: a
            // stored 1 becomes 2, which later selects the denied dialog.
            editor.putInt(permission, ++timesCount).apply();
        }
    }

    private SharedPreferences getPrefs(Context context) {
        return PreferenceUtils.getPermissionsPreference(context);
    }

    public interface RequestResult {
        void onPermissionDenied(int requestId, List<String> permissions);
        void onPermissionGranted(int requestId, List<String> permissions);
    }

    private static final int SHOW_MAX = 2;
}

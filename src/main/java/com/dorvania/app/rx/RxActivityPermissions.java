/*
 * Wraps Android runtime permission requests for one activity in RxJava observables that emit
 * whether the permissions are held. requestPermission checks each permission, then shows either an
 * in-app explanation dialog that leads to the system request or, for permissions asked before that
 * the system no longer explains, a dialog that can open the app's settings screen. System requests
 * wait in pendingRequests until the hosting activity forwards the result to
 * onRequestPermissionResult, which emits on the waiting subject. A per-permission "asked before"
 * flag is kept in SharedPreferences across launches to tell these two cases apart.
 */
package com.dorvania.app.rx;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jakewharton.rxbinding.internal.Preconditions;
import com.dorvania.yubl.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.AsyncSubject;
import rx.subjects.BehaviorSubject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;

/**
 * Helper class to request permissions from an activity.
 */
public class RxActivityPermissions {
    /**
     * Host activity used for permission checks, dialogs, string and drawable lookups and starting
     * the settings screen.
     */
    private final Activity activity;

    /**
     * System requests awaiting a result, keyed by the first permission of the array passed in; a
     * later request whose first permission matches reuses the waiting entry instead of asking the
     * system again.
     */
    private final Map<String, PermissionRequest> pendingRequests = new HashMap<>();
    /**
     * Holds one boolean per permission name: true once a system request for it was made or denied,
     * reset to false when the permission is found granted.
     */
    private final SharedPreferences sharedPreferences;

    /**
     * Request code for the next system request, incremented after each use, so one instance hands
     * out 444, 445 and so on.
     */
    private int nextRequestCode = 444;

    private static final String PREFERENCES_NAME = "preferences_permissions";

    /**
     * Must be called on the main thread, since it may show a dialog. Denied permissions are
     * combined with OR into askedBefore and shouldShowRationale, while granted ones have their
     * flag cleared. The settings dialog is chosen only when some denied permission was asked
     * before and none gets a system rationale, the state in which the system stops showing its own
     * prompt; otherwise the explanation dialog leads to a system request. Example: CAMERA denied,
     * flag true, no rationale gives the settings dialog. With every permission granted, or an
     * empty array, the result is an immediate true.
     */
    @NonNull
    public Observable<Boolean> requestPermission(@StringRes final int rationale, final @NonNull String... permissions) {
        Preconditions.checkUiThread();

        boolean needsPermission = false;
        boolean askedBefore = false;
        boolean shouldShowRationale = false;
        for (String permission : permissions) {
            boolean permissionsDenied = ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
            needsPermission |= permissionsDenied;

            if (permissionsDenied) {
                askedBefore |= askedPermissionBefore(permission);
                shouldShowRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            } else {
                // Clearing the flag means a later revocation is treated as a fresh request rather
                // than sent straight to the settings dialog.
                setAskedBefore(permission, false);
            }
        }

        if (needsPermission) {
            if (askedBefore && !shouldShowRationale) {
                return showSettingsDialog(rationale, permissions);
            } else {
                return showRationaleDialog(rationale, permissions);
            }
        }

        return Observable.just(true);
    }

    /**
     * Emits true for the positive button or false for the negative one, then completes; an
     * AsyncSubject delivers only its last value and only on completion, so a dismissal by other
     * means completes with no value. Unsubscribing dismisses the dialog.
     */
    @NonNull
    public Observable<Boolean> showPermissionsDialog(boolean showSettingsPrompt, @StringRes int rationale, @NonNull String... permissions) {
        final AsyncSubject<Boolean> asyncSubject = AsyncSubject.create();

        View view = createPermissionsDialogView(showSettingsPrompt, rationale, permissions);

        // Not cancelable, so back presses and outside touches do not close it; the dismiss
        // listener completes the subject for any dismissal that skipped the buttons.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .setOnDismissListener(dialogInterface -> asyncSubject.onCompleted())
                .show();

        Button positive = ButterKnife.findById(view, R.id.positive);
        Button negative = ButterKnife.findById(view, R.id.negative);

        // onNext must come before onCompleted, or the AsyncSubject would finish with no value;
        // dismissing afterwards fires the dismiss listener, whose second onCompleted has no effect
        // on an already completed subject.
        positive.setOnClickListener(v -> {
            asyncSubject.onNext(true);
            asyncSubject.onCompleted();
            dialog.dismiss();
        });

        negative.setOnClickListener(v -> {
            asyncSubject.onNext(false);
            asyncSubject.onCompleted();
            dialog.dismiss();
        });

        return asyncSubject.doOnUnsubscribe(dialog::dismiss);
    }

    /**
     * Unknown request codes are ignored. The pending entry is removed, so the next call starts a
     * new system request. Any denial gives false and marks that permission as asked. Empty arrays
     * give false.
     */
    void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        String permissionAsString = pendingRequestWithRequestCode(requestCode);

        if (null != permissionAsString) {
            boolean allGranted = grantResults.length > 0;

            PermissionRequest observable = pendingRequests.remove(permissionAsString);

            // grantResults is read at the same indexes as permissions, so the two arrays are
            // expected to be of equal length.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];
                if(result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    // Recording the denial lets the next requestPermission call route this
                    // permission to the settings dialog if the system then offers no rationale.
                    setAskedBefore(permission, true);
                }
            }

            // The BehaviorSubject keeps this value, so a subscriber that arrives after the result
            // still receives it.
            observable.observable.onNext(allGranted);
        }

    }

    /**
     * Package-private and built by RxAppCompatActivity in onCreate. Preferences are opened in
     * private mode (0) under one fixed file name, shared by every instance in the app.
     */
    RxActivityPermissions(@NonNull Activity activity) {
        this.activity = activity;
        this.sharedPreferences = activity.getSharedPreferences(PREFERENCES_NAME, 0);
    }

    /**
     * With one permission, its service name fills both title and button text and its own image is
     * used; with more, only the first two are named through the double strings and the image comes
     * from getDoubleImageResId. The settings variant uses the denied strings, the other the
     * pre-permission strings with the service name in the positive button. An unmapped permission
     * yields a null name and image 0.
     */
    @NonNull
    private View createPermissionsDialogView(boolean showSettingsPrompt, @StringRes int rationale, @NonNull String... permissions) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_permission, null);
        final String serviceName;
        final String serviceNameDescription;
        final int imageResId;

        if (permissions.length == 1) {
            serviceName = serviceNameDescription = getServiceName(permissions[0]);
            imageResId = getImageResId(permissions[0]);
        } else {
            serviceName = activity.getString(
                    R.string.permission_service_double_description,
                    getServiceName(permissions[0]),
                    getServiceName(permissions[1])
            );
            serviceNameDescription = activity.getString(
                    R.string.permission_service_double_button,
                    getServiceName(permissions[0]),
                    getServiceName(permissions[1])
            );
            imageResId = getDoubleImageResId(permissions);
        }

        final String title;
        final String positive;
        final String negative;

        if (showSettingsPrompt) {
            title = activity.getString(R.string.permission_title_denied, serviceName);
            positive = activity.getString(R.string.permission_positive_denied);
            negative = activity.getString(R.string.permission_negative_denied);
        } else {
            title = activity.getString(R.string.permission_title_prepermission, serviceName);
            positive = activity.getString(R.string.permission_positive_prepermission, serviceNameDescription);
            negative = activity.getString(R.string.permission_negative_prepermission);
        }

        Button positiveButton = ButterKnife.findById(view, R.id.positive);
        Button negativeButton = ButterKnife.findById(view, R.id.negative);
        TextView titleView = ButterKnife.findById(view, R.id.permission);
        TextView descriptionView = ButterKnife.findById(view, R.id.rationale);
        ImageView imageView = ButterKnife.findById(view, R.id.image);

        titleView.setText(title);
        positiveButton.setText(positive);
        negativeButton.setText(negative);
        descriptionView.setText(rationale);
        imageView.setImageResource(imageResId);

        return view;
    }

    /**
     * A negative answer is filtered out, so the result completes without emitting. After a
     * positive answer the permissions are checked again, since they may have been granted while
     * the dialog was open; if still missing, flags are set to asked before the system request is
     * made. Example: a first request for CAMERA gets code 444 under key CAMERA; a second call for
     * CAMERA while it waits receives the same subject with no new system request.
     */
    @NonNull
    private Observable<Boolean> showRationaleDialog(@StringRes int rationale, @NonNull String[] permissions) {
        return showPermissionsDialog(false, rationale, permissions)
                .filter(b -> b)
                .flatMap(r -> {
                    if (hasPermissions(permissions)) {
                        return Observable.just(true);
                    } else {
                        PermissionRequest request = pendingRequests.get(permissions[0]);
                        if (null == request) {
                            for (String permission : permissions) {
                                setAskedBefore(permission, true);
                            }
                            request = new PermissionRequest(nextRequestCode++, Arrays.asList(permissions));

                            ActivityCompat.requestPermissions(activity, permissions, request.requestCode);
                            pendingRequests.put(permissions[0], request);
                        }

                        return request.observable;
                    }
                });
    }

    /**
     * Emits false for either button, since the permission is still denied at this point; a
     * positive answer also opens the settings screen.
     */
    @NonNull
    private Observable<Boolean> showSettingsDialog(@StringRes int rationale, @NonNull String[] permissions) {
        return showPermissionsDialog(true, rationale, permissions)
                .doOnNext(r -> {
                    if (r) {
                        openSettings();
                    }
                })
                .map(r -> false);
    }

    /**
     * Opens this app's details page in system settings; NO_HISTORY and EXCLUDE_FROM_RECENTS keep
     * that screen out of the back stack and the recents list once the user leaves it.
     */
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    private boolean askedPermissionBefore(@NonNull String permission) {
        return sharedPreferences.getBoolean(permission, false);
    }

    private void setAskedBefore(@NonNull String permission, boolean value) {
        sharedPreferences.edit().putBoolean(permission, value).apply();
    }

    /**
     * Linear scan over the pending entries, returning the key (first permission) of the request
     * with this code, or null when none matches.
     */
    @Nullable
    private String pendingRequestWithRequestCode(int requestCode) {
        for (Map.Entry<String, PermissionRequest> entry : pendingRequests.entrySet()) {
            if (entry.getValue().requestCode == requestCode) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Both location permissions map to the same name; any other permission yields null.
     */
    @Nullable
    private String getServiceName(String permission) {
        switch (permission) {
            case CAMERA:
                return activity.getString(R.string.permission_service_camera);
            case ACCESS_COARSE_LOCATION:
            case ACCESS_FINE_LOCATION:
                return activity.getString(R.string.permission_service_location);
            case READ_EXTERNAL_STORAGE:
                return activity.getString(R.string.permission_service_storage);
            case READ_CONTACTS:
                return activity.getString(R.string.permission_service_contacts);
            case RECORD_AUDIO:
                return activity.getString(R.string.permission_service_microphone);
        }

        return null;
    }

    @DrawableRes
    private int getImageResId(String permission) {
        switch (permission) {
            case CAMERA:
                return R.drawable.as_modals_camera;
            case ACCESS_COARSE_LOCATION:
            case ACCESS_FINE_LOCATION:
                return R.drawable.as_modals_location;
            case READ_EXTERNAL_STORAGE:
                return R.drawable.as_modals_storage;
            case READ_CONTACTS:
                return R.drawable.as_modals_contacts;
            case RECORD_AUDIO:
                return R.drawable.as_modals_microphone;
        }

        return 0;
    }

    /**
     * Returns the combined video image only when both CAMERA and RECORD_AUDIO appear in the array,
     * in either order; any other combination gives 0.
     */
    @DrawableRes
    private int getDoubleImageResId(String... permissions) {
        boolean cameraPermission = false;
        boolean audioPermission = false;
        for (String permission : permissions) {
            if (permission.equals(CAMERA)) {
                cameraPermission = true;
            }
            if (permission.equals(RECORD_AUDIO)) {
                audioPermission = true;
            }

            if (cameraPermission && audioPermission) {
                return R.drawable.as_modals_video;
            }
        }

        return 0;
    }

    private boolean hasPermissions(@NonNull String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Below API 23 permissions are granted at install time, so they count as held without a check.
     */
    private boolean hasPermission(@NonNull String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Ties a system request code to the subject its callers wait on until
     * onRequestPermissionResult emits the outcome.
     */
    private static class PermissionRequest {
        private final BehaviorSubject<Boolean> observable = BehaviorSubject.create();
        private final List<String> permissions;
        private final int requestCode;

        private PermissionRequest(int requestCode, @NonNull List<String> permissions) {
            this.requestCode = requestCode;
            this.permissions = permissions;
        }
    }
}

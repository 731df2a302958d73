/*
 * Static checks of whether runtime permissions are currently granted, each going through
 * ContextCompat.checkSelfPermission.
 */
package com.dorvania.app.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsChecker {
    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    public static boolean hasPermissions(Context context, @NonNull String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    public static List<String> notGrantedPermissionList(Context context, @NonNull String[] permissions) {
        List<String> notGranted = new ArrayList<>();

        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                notGranted.add(permission);
            }
        }

        return notGranted;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

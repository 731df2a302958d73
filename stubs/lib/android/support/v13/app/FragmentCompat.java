// Stand-in for android.support.v13.app.FragmentCompat (support-v13, not served by any registry):
// the runtime permission calls for framework fragments, made through the fragment itself so the
// activity asks the user and the result comes back to the fragment's onRequestPermissionsResult.
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}

/*
 * Static helper that hides the soft keyboard for an Activity by handing it to InputUtils; the
 * private constructor blocks instances.
 */
package com.dorvania.app.common;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dorvania.framework.utils.InputUtils;

public class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void hideKeyboard(@NonNull Activity activity) {
        InputUtils.hideSoftKeyboard(activity);
    }
}

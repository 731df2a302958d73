package com.dorvania.framework.utils;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Static helpers about an activity's window; the private constructor prevents instances.
 */
public class ActivityUtils
{
    private ActivityUtils ()
    {
    }

    /**
     * Returns the height of the status bar in pixels, from the system "status_bar_height"
     * dimension, or 0 when the system does not define it.
     */
    public static int getStatusBarHeight (@NonNull final Activity activity)
    {
        int resourceId = activity.getResources ().getIdentifier ("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources ().getDimensionPixelSize (resourceId) : 0;
    }
}

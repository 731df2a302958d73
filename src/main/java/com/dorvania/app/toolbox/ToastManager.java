/*
 * Shows short toasts from any thread. Each call posts to the main looper and builds the toast with
 * the application context, so the toast appears later even when called on the main thread.
 */
package com.dorvania.app.toolbox;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorvania.app.YublAndroidApp;

public class ToastManager
{
    /**
     * The resource is resolved on the calling thread, before posting.
     */
    public static void raiseToast(int stringId)
    {
        Application application = YublAndroidApp.getApp();
        String string = application.getString(stringId);
        raiseToast(string);
    }

    public static void raiseToast(final String string)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Application application = YublAndroidApp.getApp();
                Toast.makeText(application, string, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

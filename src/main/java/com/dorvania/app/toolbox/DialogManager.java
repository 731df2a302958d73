/*
 * Shows short messages to the user through the application context, whichever thread asks. Each
 * showDialog overload first checks that the app reports itself as running, then posts a Runnable
 * to the main looper, where a long Toast is shown. That way the caller's thread never touches the
 * UI directly. Empty input shows nothing: a message id of 0 or a null message string is skipped
 * inside the posted Runnable.
 */
package com.dorvania.app.toolbox;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.dorvania.app.YublAndroidApp;
import com.dorvania.yubl.R;

/**
 * Class to manage Dialogs in a central location
 */
public class DialogManager {

    /**
     * The check for 0 only runs on the main thread, after the post, so a zero id still posts an
     * empty Runnable.
     */
    public static void showDialog(final int titleRes, final int messageRes) {
        if (isAppRunning()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    if (messageRes != 0) {
                        Toast.makeText(YublAndroidApp.getApp(), messageRes, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Only the message string reaches the Toast; a null message posts a Runnable that does
     * nothing.
     */
    public static void showDialog(@NonNull final String title, @Nullable final String message) {
        if (isAppRunning()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (message != null) {
                        Toast.makeText(YublAndroidApp.getApp(), message, Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }

    /**
     * Read once per call on the calling thread, before posting; the state is not checked again
     * when the Runnable runs.
     */
    private static boolean isAppRunning() {
        YublAndroidApp app = YublAndroidApp.getApp();
        return app.isRunning();
    }

    /**
     * With a null listener, the neutral dialog_ok button simply dismisses the dialog.
     */
    private static AlertDialog.Builder baseBuilder() {
        Context context = getDialogContext();
        return new AlertDialog.Builder(context)
                .setNeutralButton(R.string.dialog_ok, null);
    }

    /**
     * Wraps the application in AppTheme, so dialogs built without an activity still get the app's
     * styling.
     */
    private static Context getDialogContext(){
        Application app = YublAndroidApp.getApp();
        return new ContextThemeWrapper(app, R.style.AppTheme);
    }
}

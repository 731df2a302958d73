package com.dorvania.app.toolbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * Helpers for sharing text outside the app through the system chooser
 */
public class ExportUtils {

    private static final String MIME_TYPE_TEXT = "text/plain";

    private ExportUtils() {
        throw new IllegalStateException("Non instantiable");
    }

    /**
     * A context that is not an activity (e.g. the application) starts the chooser in a new task.
     */
    public static void shareMessage(@NonNull Context context, @NonNull String chooserTitle,
                                    @NonNull String subject, @NonNull String message) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(MIME_TYPE_TEXT);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        Intent chooser = Intent.createChooser(shareIntent, chooserTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}

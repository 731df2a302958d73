/*
 * Copies plain text to the system clipboard through the application context, replacing the current
 * clip.
 */
package com.dorvania.app.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;

public class ClipboardUtils {

    private ClipboardUtils() {

    }

    public static void copyToClipboard(@NonNull Context context, @NonNull String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // "label" is only the clip's description; the copied content is the text argument.
        ClipData clip = ClipData.newPlainText("label", text); // TODO: What should the label be?
        clipboard.setPrimaryClip(clip);
    }
}

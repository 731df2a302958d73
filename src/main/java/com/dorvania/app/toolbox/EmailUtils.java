/*
 * Opens the user's mail app on a pre-addressed message. Both sendEmail overloads build a mailto:
 * ACTION_SENDTO intent carrying a subject and body and show a chooser. The shorter overload passes
 * an empty body. When no activity can take the intent, the user sees a short Toast instead of an
 * exception.
 */
package com.dorvania.app.toolbox;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.dorvania.yubl.R;

/**
 * Helpers for sending e-mails through an installed mail client
 */
public class EmailUtils {

    private static final String MAIL_TO = "mailto:";

    /**
     * Throwing here stops even reflective instantiation; the class only offers static helpers.
     */
    private EmailUtils() {
        throw new IllegalStateException("Non instantiable");
    }

    public static void sendEmail(@NonNull Context context, @NonNull final String email, @NonNull final String subject) {
        sendEmail(context, email, subject, "");
    }

    public static void sendEmail(Context context, @NonNull final String email, @NonNull final String subject, @NonNull final String body) {
        try {
            // The address is appended to "mailto:" as given, without encoding.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(MAIL_TO + email));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            // The chooser title comes from the send_using string resource.
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.send_using)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.email_client_not_found_error, Toast.LENGTH_SHORT).show();
        }
    }

}

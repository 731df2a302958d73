/*
 * Shows an upgrade prompt that cannot be dismissed by tapping outside or by cancelling, so the
 * user must choose a button. The positive button opens the Play Store page when some activity can
 * handle it. The negative button logs the account out, records the logout in analytics and opens
 * the login screen. Dismissal is forwarded to a listener held only weakly.
 */
package com.dorvania.app.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.entry.login.LoginActivity;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.model.Model;
import com.dorvania.yubl.R;

import java.lang.ref.WeakReference;

public class UpgradeDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

    private final Analytics analytics;

    public UpgradeDialogFragment() {
        super();
        // Analytics is fetched once, when the fragment is constructed.
        analytics = AnalyticsLegacyAccess.getAnalytics();
    }


    /**
     * Weak, so this fragment does not keep the listener alive; once it is collected, dismissals
     * are no longer forwarded.
     */
    private WeakReference<DialogInterface.OnDismissListener> onDismissListenerWeakReference;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_upgrade_title)
                .setMessage(R.string.dialog_upgrade_message)
                .setPositiveButton(R.string.dialog_upgrade_positive, this)
                .setNegativeButton(R.string.dialog_upgrade_negative, this)
                .create();

        alertDialog.setCanceledOnTouchOutside(false);
        // The fragment-level flag also blocks the back button, which the touch-outside flag alone
        // does not.
        setCancelable(false);

        return alertDialog;
    }

    /**
     * The dialog's own dismiss listener is this fragment, set after onCreateDialog, so the
     * listener is called from here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(onDismissListenerWeakReference != null && onDismissListenerWeakReference.get() != null) {
            onDismissListenerWeakReference.get().onDismiss(dialog);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Context context = getContext();
        switch (i) {
            case Dialog.BUTTON_POSITIVE:

                Intent playStoreIntent = IntentUtils.newLaunchPlayStorePageIntent(context);

                // Starting only when an activity resolves avoids an ActivityNotFoundException on
                // devices without a handler; otherwise the tap does nothing.
                if(context.getPackageManager().resolveActivity(playStoreIntent, 0) != null) {
                    startActivity(playStoreIntent);
                }

                break;
            case Dialog.BUTTON_NEGATIVE:

                // Logout and the analytics event both run before the login screen is started.
                Model.account().logout(true);
                analytics.logout();
                startActivity(LoginActivity.getLoginActivityIntent(context));

                break;
            default:
                break;
        }
    }

    public void setOnDismissListener(@NonNull final DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListenerWeakReference = new WeakReference<>(onDismissListener);
    }
}

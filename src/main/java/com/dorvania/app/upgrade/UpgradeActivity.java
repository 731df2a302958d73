package com.dorvania.app.upgrade;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the upgrade prompt of a forced upgrade and closes with it.
 */
public class UpgradeActivity extends AppCompatActivity {

    private static final String TAG_UPGRADE_DIALOG = "upgrade_dialog";

    /**
     * Kept here because the dialog holds its listener weakly.
     */
    private final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity finds the prompt restored and only attaches the listener again.
        UpgradeDialogFragment upgradeDialog = (UpgradeDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_UPGRADE_DIALOG);
        if (upgradeDialog == null) {
            upgradeDialog = new UpgradeDialogFragment();
            upgradeDialog.show(getSupportFragmentManager(), TAG_UPGRADE_DIALOG);
        }
        upgradeDialog.setOnDismissListener(onDismissListener);
    }
}

/*
 * Shows the feedback screen. The toolbar's back icon closes it, and tapping the help text opens a
 * URL string resource in the in-app browser. Tapping the feedback text hands off to an email
 * helper with a fixed address and subject, plus a body built from the device's details.
 */
package com.dorvania.app.feedback;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.feature.iab.ui.InAppBrowserActivity;
import com.dorvania.app.toolbox.EmailUtils;
import com.dorvania.framework.utils.SystemUtils;
import com.dorvania.yubl.R;

public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_feedback );

        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        toolbar.setTitle(getString(R.string.feedback_activity_title));
        toolbar.setNavigationIcon(R.drawable.ic_ge_back_accent);
        toolbar.setNavigationOnClickListener(v -> finish());

        findViewById( R.id.text_view_help ).setOnClickListener(v -> {
            String url = getString(R.string.feedback_help_url);
            startActivity(InAppBrowserActivity.getIntent(FeedbackActivity.this, url));
        });

        findViewById(R.id.text_view_feedback).setOnClickListener(v -> launchFeedback());
    }

    private void launchFeedback() {
        // The body is whatever SystemUtils.getDeviceDetails returns, so the draft opens already
        // filled with this device's details for the recipient.
        EmailUtils.sendEmail(
                this,
                getString(R.string.feedback_email),
                getString(R.string.feedback_subject),
                SystemUtils.getDeviceDetails(this)
        );
    }

}

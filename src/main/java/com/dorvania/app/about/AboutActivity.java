/*
 * Shows the about screen. The toolbar gets the about title and a back icon that finishes the
 * activity, and the version TextView shows the app version from SystemUtils, formatted into the
 * about_version string.
 */
package com.dorvania.app.about;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dorvania.app.BaseActivity;
import com.dorvania.framework.utils.SystemUtils;
import com.dorvania.yubl.R;

/**
 * Screen showing the app name and the installed version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_about );

        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        toolbar.setTitle(getString(R.string.nav_about));
        toolbar.setNavigationIcon(R.drawable.ic_ge_back_accent);
        // The back icon only finishes this activity, returning to whatever screen lies below it.
        toolbar.setNavigationOnClickListener(v -> finish());

        TextView versionText = (TextView) findViewById( R.id.text_view_version );
        versionText.setText(getString(R.string.about_version, SystemUtils.getAppVersion(this)));
    }

}

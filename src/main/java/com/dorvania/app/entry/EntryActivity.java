package com.dorvania.app.entry;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.UriUtils;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.entry.login.LoginActivity;
import com.dorvania.app.entry.signup.SignUpActivity;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.model.Model;
import com.dorvania.yubl.R;

/**
 * Start screen of the app. A logged-in user with an activated account goes straight on to home,
 * or to the yubl of a launch link. Anyone else gets the choice between logging in and signing up;
 * a login or sign-up launch link opens that screen directly.
 */
public class EntryActivity extends BaseActivity {

    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

    /**
     * Opens this screen as the only activity in a fresh task, so whatever was open before (for
     * example after a logout) is closed.
     */
    @NonNull
    public static Intent newLaunchIntent(@NonNull Context context) {
        Intent intent = new Intent(context, EntryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isLoggedIn()) {
            // resolveIntent gives null for anything but a yubl link, and home is opened instead.
            Intent startIntent = UriUtils.resolveIntent(getIntent(), this);
            startActivity(startIntent != null ? startIntent : IntentUtils.newHomeActivity(this));
            finish();
            return;
        }

        setContentView(R.layout.activity_entry);

        findViewById(R.id.button_entry_log_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogin();
            }
        });
        findViewById(R.id.button_entry_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignUp();
            }
        });

        // Only on the first creation, so returning from the opened screen after a rotation does
        // not open it again.
        if (savedInstanceState == null) {
            Uri uri = getIntent().getData();
            if (UriUtils.isLoginUri(uri)) {
                showLogin();
            } else if (UriUtils.isSignupUri(uri)) {
                showSignUp();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who has never logged in or signed up on this install sees it as the intro.
        if (Model.account().isFirstTimeUser()) {
            analytics.introScreenDisplayed();
        } else {
            analytics.landingScreenDisplayed();
        }
    }

    /**
     * Back here after a sign-up that left this screen below home: the user is logged in now, so
     * this screen closes instead of offering login again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isLoggedIn()) {
            finish();
        }
    }

    private boolean isLoggedIn() {
        return Model.account().isLoggedIn() && Model.account().isAccountValidated();
    }

    private void showLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void showSignUp() {
        startActivity(new Intent(this, SignUpActivity.class));
    }
}

/*
 * Verifies a phone number by SMS code, first registering and logging in when the intent carries
 * full sign-up data. readParams picks the mode. With username, password, first and last name
 * present, it registers; the registration callback logs in, and the login callback requests the
 * code. Without that data, it requests the code directly. Subscriptions to the four account
 * results are made in onStart and dropped in onStop. An accepted code confirms verification,
 * clears a preference cache, reports sign-up and opens contacts upload. requestedCode, saved
 * across recreation, stops onStart from repeating the request.
 */
package com.dorvania.app.entry.signup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.contactsupload.ContactsUploadActivity;
import com.dorvania.app.model.CountryCode;
import com.dorvania.app.toolbox.EmailUtils;
import com.dorvania.framework.utils.SoundUtils;
import com.dorvania.framework.utils.SystemUtils;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Login;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.model.exception.ServerException;
import com.dorvania.model.internal.model.AccountModel;
import com.dorvania.model.internal.notifications.BackgroundType;
import com.dorvania.yubl.R;

import java.util.Date;

public class SignUpSMSVerificationActivity extends BaseActivity {
    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();
    private EditText mTxtVerificationCode;
    private Toolbar toolbar;

    /**
     * Set from the registration result; if still null when the code is accepted, it is read from
     * config.
     */
    private String userId;
    private String username;
    private String password;
    private String firstname;
    private String lastname;
    /**
     * Stays null when the bundle has no birth date.
     */
    private Date dateOfBirth;
    private CountryCode countryCode;
    private String phoneNumber;
    /**
     * Becomes true only after the code request succeeds, and is kept in saved state under
     * REQUESTED_CODE.
     */
    private boolean requestedCode;
    /**
     * True only when all four sign-up strings are present.
     */
    private boolean signUpProcess;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        readParams();

        setContentView(R.layout.activity_signup_sms_verification);

        mTxtVerificationCode = (EditText) findViewById(R.id.text_verification_text_code);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        findViewById(R.id.text_verification_btn_resend_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode(true);
            }
        });

        findViewById(R.id.text_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subject = getString(R.string.verification_email_subject);
                EmailUtils.sendEmail(SignUpSMSVerificationActivity.this, getString(R.string.verification_email), subject, SystemUtils.getDeviceDetails(SignUpSMSVerificationActivity.this));
            }
        });

        findViewById(R.id.text_verification_btn_submit_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });

        // Restored so that a recreated activity does not request or register again after a code
        // was already sent.
        requestedCode = savedState != null && savedState.getBoolean(REQUESTED_CODE, false);

        setupToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AccountModel accountModel = Model.account();
        // These subscriptions come before the signUp or requestCode call below, whose results they
        // receive.
        accountModel.subscribeToSubmitVerificationCode(submitCodeSubscriber);
        accountModel.subscribeToRequestVerificationCode(requestCodeSubscriber);
        accountModel.subscribeToRegistration(registrationSubscriber);
        accountModel.subscribeToLogin(loginSubscriber);

        // On the sign-up path the code request comes from the login callback, and once
        // requestedCode is set a restart does nothing more here. Without sign-up data, a code is
        // requested on each start until one has been sent.
        if (signUpProcess) {
            if (!requestedCode) {
                signUp();
            }
        } else if (!requestedCode) {
            requestCode(true);
        }

        analytics.verifyAccountScreenDisplayed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches the four subscriptions in onStart, so each start subscribes once.
        Model.unsubscribe(submitCodeSubscriber);
        Model.unsubscribe(requestCodeSubscriber);
        Model.unsubscribe(registrationSubscriber);
        Model.unsubscribe(loginSubscriber);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(REQUESTED_CODE, requestedCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void readParams() {
        // The EXTRA_USER_DATA bundle is required; every field below is read from it.
        Bundle userData = getIntent().getParcelableExtra(EXTRA_USER_DATA);
        username = userData.getString(EXTRA_USER_DATA_USERNAME);
        password = userData.getString(EXTRA_USER_DATA_PASSWORD);
        firstname = userData.getString(EXTRA_USER_DATA_FIRST_NAME);
        lastname = userData.getString(EXTRA_USER_DATA_LAST_NAME);
        long dateOfBirthMilliseconds = userData.getLong(EXTRA_USER_DATA_DATE_OF_BIRTH);
        // A missing long reads as 0, so 0 is treated as "no birth date" and leaves dateOfBirth
        // null.
        if (dateOfBirthMilliseconds != 0) {
            dateOfBirth = new Date(dateOfBirthMilliseconds);
        }

        countryCode = userData.getParcelable(EXTRA_USER_DATA_COUNTRY_CODE);
        phoneNumber = userData.getString(EXTRA_USER_DATA_PHONE_NUMBER);
        // The country code and number are needed in both modes, so their absence fails at
        // creation.
        if ((countryCode == null) || (phoneNumber == null)) {
            throw new IllegalArgumentException("country code and phone number should be passed through in the bundle for the intent");
        }

        // Any missing field selects code-only mode; for example, a null username means no
        // registration.
        signUpProcess = (username != null) && (password != null) && (firstname != null) && (lastname != null);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(getString(R.string.activate_verify_account));
        }
    }

    private void submitCode() {
        // The text is sent as entered, with no local checks, and the result arrives on
        // submitCodeSubscriber.
        String code = mTxtVerificationCode.getText().toString();
        Model.account().submitVerificationCode(code);
    }

    /**
     * showMessages is false after login because signUp has already shown the sending notice.
     */
    private void requestCode(boolean showMessages) {
        if (showMessages) {
            notifications().show(BackgroundType.INFO, R.string.verification_send_text);
        }
        Model.account().requestVerificationCode();
    }

    private void signUp() {
        notifications().show(BackgroundType.INFO, R.string.verification_send_text);
        // The result arrives on registrationSubscriber, which logs in on success.
        Model.account().register(username, password, dateOfBirth, firstname, lastname, countryCode.getCountryCode(), phoneNumber);
    }

    private void login() {
        // The result arrives on loginSubscriber, which then requests the code.
        Model.account().login(username, phoneNumber, password, Model.account().getDeviceToken());
    }

    private void onSmsVerificationCodeReceived(String code) {
        mTxtVerificationCode.setText(code);
        submitCode();
    }

    private final Subscriber<Login> loginSubscriber = new CallbackSubscriber<Login>() {
        @Override
        public void onUpdate(Uri uri, Login object) {
            // On the sign-up path the code is requested only here, after login succeeds.
            requestCode(false);
            // Falls back to the phone number when there is no username, as in code-only mode.
            analytics.userLoggedIn(!TextUtils.isEmpty(username) ? username : phoneNumber);
        }

        @Override
        public void onError(Uri uri, Throwable throwable) {
            notifications().show(BackgroundType.ERROR, R.string.network_error);
            analytics.exceptionCaught(throwable);
        }
    };

    private Subscriber<User> registrationSubscriber = new CallbackSubscriber<User>() {
        @Override
        public void onUpdate(Uri uri, User object) {
            if (object != null) {
                login();
                userId = object.getId();
            } else {
                // A null user is treated as a failure and shows the generic network error.
                onError(uri, new Exception("Invalid user."));
            }
        }

        @Override
        public void onError(Uri uri, Throwable throwable) {
            int messageId = R.string.network_error;
            if (throwable instanceof ServerException) {
                ServerException se = (ServerException) throwable;
                // Status 409 shows the number-in-use message; every other failure shows the
                // network error.
                if (se.getStatusCode() == 409) {
                    messageId = R.string.activate_number_already_in_use_msg;
                }
            }
            notifications().show(BackgroundType.ERROR, messageId);
            analytics.exceptionCaught(throwable);
        }
    };

    private Subscriber<Object> requestCodeSubscriber = new CallbackSubscriber<Object>() {
        @Override
        public void onUpdate(Uri uri, Object object) {
            // Set only on success, so after a failed request the next start tries again: signUp on
            // the sign-up path, requestCode otherwise.
            requestedCode = true;
            notifications().show(BackgroundType.INFO, R.string.verification_text_sent);
        }

        @Override
        public void onError(Uri uri, Throwable throwable) {
            notifications().show(BackgroundType.ERROR, R.string.network_error);
            analytics.exceptionCaught(throwable);
        }
    };

    private Subscriber<Object> submitCodeSubscriber = new CallbackSubscriber<Object>() {
        @Override
        public void onUpdate(Uri uri, Object object) {
            updateAnalyticsToken();
            Model.account().confirmVerificationCode();

            // Clears the whole "preferences_cache" file once the code is accepted.
            getSharedPreferences("preferences_cache", 0).edit().clear().apply();

            // The registration path has already set userId; otherwise config supplies it, and an
            // empty string is reported if neither has one.
            if (userId == null) {
                userId = Model.config().getUserId();
            }
            analytics.signupCompleted(username, userId != null ? userId : "", false);

            Intent intent = new Intent(SignUpSMSVerificationActivity.this, ContactsUploadActivity.class);
            startActivity(intent);
            // Finished so that back does not return to verification.
            finish();
        }

        @Override
        public void onError(Uri uri, Throwable t) {
            analytics.exceptionCaught(t);

            // Status 401 means the code was rejected: the device vibrates, an error shows and the
            // field is cleared for another try; other failures show the network error.
            if (t instanceof ServerException && ((ServerException) t).getStatusCode() == 401) {
                SoundUtils.vibrate(SignUpSMSVerificationActivity.this);
                notifications().show(BackgroundType.ERROR, R.string.verification_code_error);
                mTxtVerificationCode.setText("");
            } else {
                notifications().show(BackgroundType.ERROR, R.string.network_error);
            }
        }
    };

    private void updateAnalyticsToken() {
        // This local variable shadows the userId field and leaves the field unchanged.
        String userId = Model.account().getCurrentUserId();
        if(userId != null) {
            // The full user is fetched separately, and push handling in analytics is updated when
            // it arrives.
            Model.users().getUser(userId, new CallbackSubscriber<User>() {
                @Override
                public void onUpdate(Uri uri, User user) {
                    analytics.updateMixPanelPushHandling(user);
                }
            });
        }
    }

    /**
     * Key for requestedCode in the saved instance state.
     */
    public static final String REQUESTED_CODE = "requestedCode";
    /**
     * The outer intent extra holding the user-data bundle; the keys below name the entries inside
     * that bundle.
     */
    public static final String EXTRA_USER_DATA = "user_data";
    public static final String EXTRA_USER_DATA_USERNAME = "user_data_username";
    public static final String EXTRA_USER_DATA_PASSWORD = "user_data_password";
    public static final String EXTRA_USER_DATA_FIRST_NAME = "user_data_first_name";
    public static final String EXTRA_USER_DATA_LAST_NAME = "user_data_last_name";
    public static final String EXTRA_USER_DATA_DATE_OF_BIRTH = "user_data_date_of_birth";
    public static final String EXTRA_USER_DATA_COUNTRY_CODE = "user_data_country_code";
    public static final String EXTRA_USER_DATA_PHONE_NUMBER = "user_data_phone_number";
}

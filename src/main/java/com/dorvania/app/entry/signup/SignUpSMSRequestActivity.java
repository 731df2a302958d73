/*
 * Hosts the phone-number entry fragment and decides where a submitted number goes. The fragment
 * reports through onPhoneSubmitted. Invalid input shows an error. A number equal to the one
 * already being verified goes straight to verification. Any other number is first checked for
 * availability in the model. An available number is stored as the verifying number and forwarded
 * to SignUpSMSVerificationActivity, together with the user-data bundle from this activity's
 * intent. A taken number opens a dialog offering login or a change of number. The countryCode and
 * phoneNumber fields are shared by the submit step, the availability callback and the dialog
 * buttons.
 */
package com.dorvania.app.entry.signup;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.widget.FrameLayout;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.model.CountryCode;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.PhoneNumberAvailability;
import com.dorvania.model.Subscriber;
import com.dorvania.model.internal.notifications.BackgroundType;
import com.dorvania.yubl.R;

public class SignUpSMSRequestActivity extends BaseActivity implements SignUpSMSVerificationFragment.SMSEvent {
    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();
    private Toolbar toolbar;
    private FrameLayout fragmentContainer;
    private CountryCode countryCode;
    private String phoneNumber;
    /**
     * Kept so that the dialog's change button can clear the entered number; after a restore it is
     * looked up again by container id.
     */
    private SignUpSMSVerificationFragment signUpSMSVerificationFragment;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_signup_sms_request);

        fragmentContainer = (FrameLayout) findViewById(R.id.verification_fragment_container);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar();

        FragmentManager fm = getFragmentManager();
        //if null - avoid adding the fragment if there's one being restored
        if (savedState == null) {
            signUpSMSVerificationFragment = new SignUpSMSVerificationFragment();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragmentContainer.getId(), signUpSMSVerificationFragment);
            ft.commit();
        } else {
            signUpSMSVerificationFragment = (SignUpSMSVerificationFragment) fm.findFragmentById(fragmentContainer.getId());
        }

        // Reported on every create, including recreation after a configuration change.
        analytics.activateAccountScreenDisplayed();
    }

    /**
     * Called by the fragment through SMSEvent; the fields change only for valid input, so a failed
     * attempt keeps the earlier values.
     */
    public void onPhoneSubmitted(CountryCode countryCode, String phoneNumber, boolean validInput) {
        if (!validInput) {
            //validation failed
            notifications().show(BackgroundType.ERROR, R.string.signup_error_invalid_phone_number);
            return;
        }

        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;

        String verifyingPhoneNumber = Model.config().getVerifyingPhoneNumber();
        // PhoneNumberUtils.compare matches loosely, so a formatting difference such as separators
        // does not force another availability check.
        if (verifyingPhoneNumber != null && phoneNumbersEquivalent(phoneNumber, verifyingPhoneNumber)) {
            //this number has just been entered for verification - skip check
            startSignupSmsVerificationActivity();
        } else {
            // The answer arrives on phoneNumberAvailabilitySubscriber, which continues the flow.
            Model.account().getPhoneNumberAvailability(this.countryCode.getCountryCode(), this.phoneNumber, phoneNumberAvailabilitySubscriber);
        }
    }

    private boolean phoneNumbersEquivalent(String p1, String p2) {
        return PhoneNumberUtils.compare(p1, p2);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(getString(R.string.activate_account_title));
        }
    }

    private void startSignupSmsVerificationActivity() {
        // The launching intent must carry an EXTRA_USER_DATA bundle; the country code and number
        // are added to it because the verification screen throws without them.
        Bundle userData = getIntent().getBundleExtra(SignUpSMSVerificationActivity.EXTRA_USER_DATA);
        userData.putParcelable(SignUpSMSVerificationActivity.EXTRA_USER_DATA_COUNTRY_CODE, countryCode);
        userData.putString(SignUpSMSVerificationActivity.EXTRA_USER_DATA_PHONE_NUMBER, phoneNumber);

        Intent signupSMSVerificationIntent = new Intent(SignUpSMSRequestActivity.this, SignUpSMSVerificationActivity.class);
        signupSMSVerificationIntent.putExtra(SignUpSMSVerificationActivity.EXTRA_USER_DATA, userData);

        // This activity is not finished, so back returns to number entry.
        startActivity(signupSMSVerificationIntent);
    }

    private void showNumberAlreadyInUseDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.activate_number_already_in_use_title)
                .setMessage(R.string.activate_number_already_in_use_msg)
                .setPositiveButton(R.string.activate_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens login prefilled with the same country code and number that were
                        // just rejected.
                        startActivity(IntentUtils.newLoginIntent(SignUpSMSRequestActivity.this, countryCode, phoneNumber));
                    }
                })
                .setNegativeButton(R.string.activate_change, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The reference can be null if no fragment was found in the container on
                        // restore.
                        if (signUpSMSVerificationFragment != null) {
                            signUpSMSVerificationFragment.resetPhoneNumber();
                        }
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Success is handled on the UI thread because it starts activities and shows dialogs.
     */
    private final Subscriber<PhoneNumberAvailability> phoneNumberAvailabilitySubscriber = new CallbackSubscriber<PhoneNumberAvailability>() {
        @Override
        public void onUpdate(Uri uri, final PhoneNumberAvailability phoneNumberAvailability) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (phoneNumberAvailability.isAvailable()) {
                        // Remembered so that submitting the same number again skips the
                        // availability check.
                        Model.config().setVerifyingPhoneNumber(phoneNumber);

                        startSignupSmsVerificationActivity();
                    } else {
                        showNumberAlreadyInUseDialog();
                    }
                }
            });
        }

        @Override
        public void onError(Uri uri, Throwable throwable) {
            super.onError(uri, throwable);

            // Any failure of the check shows a generic network error, and the user stays on this
            // screen.
            notifications().show(BackgroundType.ERROR, R.string.network_error);
        }
    };
}

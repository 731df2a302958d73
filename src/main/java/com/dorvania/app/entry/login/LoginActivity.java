/*
 * Signs a user in with either a username or a phone number plus a password, then routes to the
 * home screen, SMS verification, the forgot-password flow or a blocked-account dialog. The three
 * validating inputs call back into textChanged, which revalidates and recomputes the next button
 * through isFormValid; the form demands exactly one of username or phone. clickLogin sets
 * loginInProgress and calls Model.account().login, and the outcome reaches loginSubscriber,
 * registered in onStart and removed in onStop. The subscriber clears the progress flag and counts
 * failures, so the fifth failed login in a row opens forgot password.
 */
package com.dorvania.app.entry.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.BuildFlavour;
import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.entry.AreaCodeActivity;
import com.dorvania.app.entry.common.UsernamePattern;
import com.dorvania.app.model.CountryCode;
import com.dorvania.app.toolbox.EmailUtils;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.app.toolbox.StringUtils;
import com.dorvania.app.toolbox.ToastManager;
import com.dorvania.app.utils.ValidationUtils;
import com.dorvania.app.views.PhoneNumberView;
import com.dorvania.app.views.ViewWithValidState;
import com.dorvania.app.views.validation.ValidationTextView;
import com.dorvania.framework.utils.InputUtils;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Login;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.model.exception.AccountBlockedException;
import com.dorvania.model.internal.notifications.BackgroundType;
import com.dorvania.yubl.R;

public class LoginActivity extends BaseActivity implements
    PhoneNumberView.OnAreaCodeClickListener, ValidationTextView.TextChangeListener {
    /**
     * Optional extras read in onCreate to prefill the phone field; the prefill happens only when
     * both are present and the country code string is non-empty.
     */
    public static final String EXTRA_COUNTRY_CODE = "extra_country_code";
    public static final String EXTRA_PHONE_NUMBER = "extra_phone_number";

    /**
     * Consecutive failed logins at which onError opens the forgot-password flow; the counter goes
     * back to 0 then, and also on a blocked-account error.
     */
    public static final int MAX_INVALID_LOGIN_ATTEMPTS = 5;

    /**
     * Path segments and query keys that getForgotPasswordUri appends to the server's web address.
     */
    public static final String PATH_PASSWORD = "password";
    public static final String PATH_FORGOTTEN = "forgotten";
    public static final String USER_NAME_KEY = "username";
    public static final String TEL_NUMBER_KEY = "telno";

    private static final String TAG = "LoginActivity";

    /**
     * Request code for the country picker, used by both area-code click paths and matched in
     * onActivityResult.
     */
    private static final int REQUEST_COUNTRY_CODE = 10001;

    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

    private ValidationTextView usernameTextView;
    private PhoneNumberView phoneNumberView;
    private ValidationTextView passwordTextView;
    private Button nextButton;

    /**
     * Keeps the "username and phone both entered" toast to one per conflict; textChanged clears it
     * once either field is empty again.
     */
    private boolean shownOnlyOneTypeWarning;
    /**
     * Failures since the last reset, held only in this instance, so a recreated activity starts
     * counting from 0.
     */
    private int noOfFailedLoginAttempts;

    /**
     * Receives login results; UI work is posted with runOnUiThread, so the callbacks themselves
     * may arrive on any thread.
     */
    private final Subscriber<Login> loginSubscriber = new BaseSubscriber<Login>() {
        @Override
        public void onUpdate(Uri uri, final Login login) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared before the button update, because isFormValid returns false while
                    // this flag is set.
                    loginInProgress = false;
                    updateNextButtonState();

                    // A null or non-activated login is treated as an unverified account and sent
                    // to SMS verification with the current entries.
                    if (login != null && login.isActivated()) {
                        String userName = usernameTextView.getText().toString();
                        String phone = phoneNumberView.getPhoneNumber();
                        // Analytics identifies the user by username when one was typed, otherwise
                        // by the raw phone number.
                        analytics.userLoggedIn(TextUtils.isEmpty(userName) ? phone : userName);
                        // Wipes every entry in the "preferences_cache" file before the home screen
                        // opens.
                        SharedPreferences p = getSharedPreferences("preferences_cache", MODE_PRIVATE);
                        p.edit().clear().apply();
                        startActivity(IntentUtils.newHomeActivity(LoginActivity.this));
                        // Finishing removes login from the back stack, so back from home does not
                        // return here.
                        finish();
                    } else {
                        handleAccountNotValidated();
                    }
                }
            });
        }

        @Override
        public void onError(Uri uri, Throwable throwable) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginInProgress = false;
                    updateNextButtonState();
                }
            });
            // Blocked-account detection looks only at the throwable and its direct cause, not
            // deeper in the chain.
            if (throwable instanceof AccountBlockedException || throwable.getCause() instanceof AccountBlockedException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noOfFailedLoginAttempts = 0;
                        showAccountBlockedDialog();
                    }
                });
            } else {
                // The error text depends on which identifier was used: any username text gives the
                // username message, an empty username gives the phone message.
                CharSequence username = usernameTextView.getText();
                final String message;
                if (!TextUtils.isEmpty(username)) {
                   message = getString(R.string.login_bad_username_or_password);
                } else {
                    message = getString(R.string.login_bad_phonenumber_or_password);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        passwordTextView.requestFocus();
                        passwordTextView.setError(message, getErrorDrawable());
                        // Example: the fifth failure makes the count 5, which reaches
                        // MAX_INVALID_LOGIN_ATTEMPTS, so it resets to 0 and forgot password opens
                        // with the typed username and the full phone number.
                        noOfFailedLoginAttempts++;
                        if (noOfFailedLoginAttempts >= MAX_INVALID_LOGIN_ATTEMPTS) {
                            noOfFailedLoginAttempts = 0;
                            handleForgotPassword(usernameTextView.getText().toString(), getTelephoneNumber());
                        }
                    }
                });
            }
        }
    };

    /**
     * Set by clickLogin and cleared by a login result, a login error or an internal server error;
     * while set, the next button stays disabled so a second login cannot be sent.
     */
    private boolean loginInProgress;

    /**
     * NEW_TASK with CLEAR_TASK discards the existing task, leaving login as the only activity in
     * the new task.
     */
    public static Intent getLoginActivityIntent(@NonNull Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameTextView = (ValidationTextView) findViewById(R.id.text_view_username);
        phoneNumberView = (PhoneNumberView) findViewById(R.id.text_phone_number);
        passwordTextView = (ValidationTextView) findViewById(R.id.txt_password);
        nextButton = (Button) findViewById(R.id.button_continue);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        Intent intent = getIntent();
        CountryCode countryCode = intent.getParcelableExtra(EXTRA_COUNTRY_CODE);
        String phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);
        // Prefill requires a non-null country with a non-empty code and a non-empty number;
        // otherwise the phone view keeps its defaults.
        if (countryCode != null
            && !TextUtils.isEmpty(countryCode.getCountryCode())
            && !TextUtils.isEmpty(phoneNumber)) {
            phoneNumberView.setPhoneNumber(phoneNumber);
            phoneNumberView.setSelectedCountry(countryCode);
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getString(R.string.login));
        }
        setListeners();
        setValidators();
    }

    @Override
    public void onAreaCodeClicked() {
        // Opens the area-code picker preselected with the current country; the choice comes back
        // through onActivityResult.
        startActivityForResult(IntentUtils.newAreaCodeIntent(this, phoneNumberView.getSelectedCountry()), REQUEST_COUNTRY_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        // Only the country picker's result is handled here; any other request code goes to the
        // base activity.
        if (requestCode == REQUEST_COUNTRY_CODE) {
            if (result == Activity.RESULT_OK) {
                // The picker returns its choice under the "countryCode" extra.
                CountryCode countryCode = data.getParcelableExtra("countryCode");
                phoneNumberView.setSelectedCountry(countryCode);
                //validate again as selected country has probably changed - make sure any validation error message is cleared.
                phoneNumberView.validate();
            }
        } else {
            super.onActivityResult(requestCode, result, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the activity loses the foreground.
        InputUtils.hideSoftKeyboard(this);
    }

    @Override
    public void textChanged(ViewWithValidState textView) {
        usernameTextView.validate();
        phoneNumberView.validate();
        Editable usernameEditable = usernameTextView.getText();
        String phoneNumber = phoneNumberView.getPhoneNumber();
        // When both identifiers are filled the toast is raised once; emptying either field re-arms
        // it for the next conflict.
        if (!TextUtils.isEmpty(usernameEditable) && !TextUtils.isEmpty(phoneNumber)) {
            if (!shownOnlyOneTypeWarning) {
                shownOnlyOneTypeWarning = true;
                ToastManager.raiseToast(R.string.signup_error_username_and_phone_number);
            }
        } else {
            shownOnlyOneTypeWarning = false;
        }
        updateNextButtonState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unsubscribe in onStop, so the subscriber is registered only while the
        // activity is started.
        Model.account().subscribeToLogin(loginSubscriber);
    }

    @Override
    protected void onStop() {
        Model.unsubscribe(loginSubscriber);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the button on return, because the fields or the progress flag may have
        // changed while paused.
        updateNextButtonState();
    }

    @Override
    protected void handleInternalServerError() {
        super.handleInternalServerError();
        loginInProgress = false;
        updateNextButtonState();
    }

    private void setListeners() {
        // Restricts username input to the UsernamePattern characters and leaves mixed case as
        // typed.
        usernameTextView.setAcceptedChars(new UsernamePattern().get());
        usernameTextView.setLowercaseOnly(false);
        // Launches the picker with the same request code, so its result takes the same
        // onActivityResult path as onAreaCodeClicked.
        phoneNumberView.setAreaCodeClickListener(new PhoneNumberView.OnAreaCodeClickListener() {
            @Override
            public void onAreaCodeClicked() {
                Intent intent = new Intent(LoginActivity.this, AreaCodeActivity.class);
                startActivityForResult(intent, REQUEST_COUNTRY_CODE);
            }
        });
        phoneNumberView.setOnPhoneChangeListener(new PhoneNumberView.OnPhoneChangedListener() {
            @Override
            public void onPhoneNumberChanged(boolean validPhone) {
                // Only a change to a valid number triggers a button recompute here.
                if (validPhone) {
                    updateNextButtonState();
                }
            }
        });

        passwordTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                updateNextButtonState();
                // The keyboard's Done action submits only when the button is enabled, matching a
                // tap; returning false leaves other actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE && nextButton.isEnabled()) {
                    clickLogin();
                    return true;
                }
                return false;
            }
        });
        View forgotPasswordButton =  findViewById(R.id.button_forgot_password);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleForgotPassword(usernameTextView.getText().toString(), getTelephoneNumber());
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLogin();
            }
        });
    }

    private boolean switchServers(View v) {
        YublAndroidApp.getApp().getBuildFlavour().switchServers(this);
        return true;
    }

    private void setValidators() {
        // Each view's listener is this activity, which routes every edit into textChanged.
        usernameTextView.setTextValidation(getUsernameValidation()).setListener(this);
        passwordTextView.setTextValidation(getPasswordValidation()).setListener(this);
        phoneNumberView.setTextValidation(getPhoneNumberValidation()).setListener(this);
    }

    private void clickLogin() {
        // Without a network connection an error notification is shown and loginInProgress stays
        // false, so the button remains usable.
        if (!isNetworkAvailable()) {
            notifications().show(BackgroundType.ERROR, R.string.no_internet_connection);
        } else {
            // Marked in progress before the request, so the button is disabled while the call is
            // pending.
            loginInProgress = true;
            updateNextButtonState();
            // Both identifiers are sent as typed, along with the device token; an enabled button
            // means isFormValid found exactly one of them filled.
            Model.account().login(usernameTextView.getText().toString(), phoneNumberView.getPhoneNumber(),
                passwordTextView.getText().toString(),  Model.account().getDeviceToken());
        }
    }

    private ValidationTextView.TextValidation getUsernameValidation() {
        return new ValidationTextView.TextValidation() {
            @Override
            public boolean isValid(CharSequence enteredUsernameContent) {
                String userName = enteredUsernameContent.toString();
                // Traced through both branches, the result is true only when the username has a
                // non-whitespace character: "" gives false and "  " gives false.
                if (TextUtils.isEmpty(userName) && phoneNumberView.isValid()) {
                    return false;
                }
                return userName.trim().length() != 0;
            }
        };
    }

    private ValidationTextView.TextValidation getPhoneNumberValidation() {
        return new ValidationTextView.TextValidation() {
            @Override
            public boolean isValid(CharSequence enteredPhone) {
                String phoneNumber = enteredPhone.toString();
                // An empty number with a valid username is rejected outright; any other case is
                // checked against the selected country's ISO 3166-1 alpha-2 code.
                if (TextUtils.isEmpty(phoneNumber) && usernameTextView.isValid()) {
                    return false;
                }
                String iso3166Alpha2 = phoneNumberView.getSelectedCountry().getIso3166_1_alpha_2();
                return ValidationUtils.isMobileNumberValid(String.valueOf(enteredPhone), iso3166Alpha2);
            }
        };
    }

    private ValidationTextView.TextValidation getPasswordValidation() {
        return new ValidationTextView.TextValidation() {
            @Override
            public boolean isValid(CharSequence textData) {
                String passwordContent = textData.toString();
                // A password is valid when it has at least one non-whitespace character; there is
                // no length or character rule.
                return passwordContent.trim().length() != 0;
            }
        };
    }

    /**
     * Example: username "bob" valid, phone empty, password set gives (true || false) && (true !=
     * false) && true = true; both or neither identifier filled makes the middle term false.
     */
    private boolean isFormValid() {
        if (loginInProgress) {
            return false;
        }

        boolean userNameEntered = usernameTextView.getText().toString().trim().length() != 0;
        boolean userNameValid = userNameEntered && usernameTextView.isValid();

        boolean phoneNumberEntered = phoneNumberView.getPhoneNumber().trim().length() != 0;
        boolean phoneNumberValid = phoneNumberEntered && phoneNumberView.isValid();
        return (userNameValid || phoneNumberValid) && (userNameEntered != phoneNumberEntered) && passwordTextView.isValid();
    }

    private Drawable getErrorDrawable() {
        // The bounds are set to the drawable's intrinsic size, so it draws at its natural size
        // next to the error text.
        Drawable errorDrawable = ContextCompat.getDrawable(this, R.drawable.as_siup_ge_error);
        if (errorDrawable != null) {
            errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
        }
        return errorDrawable;
    }

    private String getTelephoneNumber() {
        String phoneNumber = phoneNumberView.getPhoneNumber();

        // Returns "" when no number is entered; otherwise it returns the selected country code
        // joined to the number by StringUtils.join.
        return TextUtils.isEmpty(phoneNumber) ? "" : StringUtils.join(phoneNumberView.getSelectedCountry().getCountryCode(),
            phoneNumber);
    }

    private void handleForgotPassword(String userName, String telephone) {
        // Opens the forgotpassword feature's activity, which is not the ForgotPasswordActivity in
        // this package, with the username and the full phone number.
        Intent startIntent = com.dorvania.app.feature.forgotpassword.ForgotPasswordActivity.createStartIntent(this,
            userName, telephone);
        startActivity(startIntent);
    }

    private Uri getForgotPasswordUri(String userName, String telephone) {
        BuildFlavour buildFlavour = YublAndroidApp.getApp().getBuildFlavour();
        // Builds the server web address with "password/forgotten" appended; each query parameter
        // is added only when its value is non-empty, so two empty values give no query at all.
        Uri.Builder builder = Uri.parse(buildFlavour.getServer(this).getWebAddress()).buildUpon().
            appendPath(PATH_PASSWORD).appendPath(PATH_FORGOTTEN);
        if (!TextUtils.isEmpty(userName)) {
            builder.appendQueryParameter(USER_NAME_KEY,userName);
        }
        if (!TextUtils.isEmpty(telephone)) {
            builder.appendQueryParameter(TEL_NUMBER_KEY,telephone);
        }
        return builder.build();
    }

    private void showAccountBlockedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.blocked_account_user_blocked)
                .setMessage(R.string.blocked_account_message)
                .setNegativeButton(R.string.blocked_account_send_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EmailUtils.sendEmail(LoginActivity.this, getString(R.string.blocked_account_email),
                                getString(R.string.blocked_account_email_subject));
                    }
                })
                .setPositiveButton(R.string.blocked_account_change_user, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearLoginInputFields();
                    }
                })
                .show();
    }

    /**
     * Resets all three inputs to empty text.
     */
    private void clearLoginInputFields() {
        usernameTextView.setText("");
        phoneNumberView.setPhoneNumber("");
        passwordTextView.setText("");
    }

    private void handleAccountNotValidated() {
        // Passes country, phone, username and password to the signup SMS verification screen;
        // login is not finished, so back returns here.
        CountryCode selectedCountry = phoneNumberView.getSelectedCountry();
        String phone = phoneNumberView.getPhoneNumber();

        String userName = usernameTextView.getText().toString();
        String password = passwordTextView.getText().toString();
        startActivity(IntentUtils.newSignupSmsVerificationIntent(this, selectedCountry, phone, userName, password));
    }

    private void updateNextButtonState() {
        // Enables the button only when the form has exactly one valid identifier and a password,
        // and no login is pending.
        nextButton.setEnabled(isFormValid() && !loginInProgress);
    }
}

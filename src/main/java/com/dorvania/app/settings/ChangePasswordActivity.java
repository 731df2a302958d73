/*
 * Screen for changing the account password, with fields for the current, new and confirmation
 * passwords. The current password is checked on the server through a DelayedValidationController
 * that calls verifyPassword. The other two fields use local TextValidation rules. Every validation
 * result ends in updateDoneButtonState, which enables Done only when all three fields report
 * valid. Done sends the trimmed current and new passwords to Model.account().changePassword,
 * closes the screen on success and shows a toast on failure. One show-password button flips all
 * three fields between masked and visible input.
 */
package com.dorvania.app.settings;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.toolbox.ToastManager;
import com.dorvania.app.views.ViewWithValidState;
import com.dorvania.app.views.validation.DelayedValidationController;
import com.dorvania.app.views.validation.DelayedValidationValidator;
import com.dorvania.app.views.validation.EditTextWithValidState;
import com.dorvania.app.views.validation.ValidationTextView;
import com.dorvania.framework.utils.InputUtils;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.ChangePasswordResult;
import com.dorvania.model.MatchResult;
import com.dorvania.model.Model;
import com.dorvania.yubl.R;

public class ChangePasswordActivity extends BaseActivity {

    private static final String TAG = ChangePasswordActivity.class.getSimpleName();
    private EditTextWithValidState currentPasswordTextView;
    private ValidationTextView newPasswordTextView;
    private ValidationTextView confirmPasswordTextView;
    private ImageView passwordShowButton;
    private Button cancelButton;
    private Button doneButton;
    private boolean revealPasswords = false;
    /**
     * A change in any field re-evaluates the whole form. The validState argument is ignored
     * because isFormValid queries all three fields itself.
     */
    private ValidationTextView.TextChangeListener formTextChangeListener = validState -> updateDoneButtonState();
    private DelayedValidationController verifyPasswordController;
    /**
     * Receives the delayed current-password result. It sets or clears the controller's error, then
     * re-runs the form check so that Done reflects the server's answer.
     */
    private DelayedValidationValidator.Callback verifyPasswordListener = new DelayedValidationValidator.Callback() {
        @Override
        public void onValid() {
            verifyPasswordController.setError(null);
            formTextChangeListener.textChanged(currentPasswordTextView);
        }

        @Override
        public void onInvalid(String errorMessage) {
            verifyPasswordController.setError(errorMessage);
            formTextChangeListener.textChanged(currentPasswordTextView);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setupToolbar();
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is reopened only if the current-password field still has focus on return.
        if (currentPasswordTextView.hasFocus()) {
            InputUtils.showSoftKeyboard(this, currentPasswordTextView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        InputUtils.hideSoftKeyboard(this);
    }

    /**
     * Asks the server whether the password matches. A mismatch reports invalid with an empty
     * message. A request error first runs the base handling, then reports invalid with the network
     * error string.
     */
    protected void verifyPassword(final DelayedValidationValidator.Callback callback, String password) {
        Model.account().verifyPassword(password, new CallbackSubscriber<MatchResult>() {
            @Override
            public void onUpdate(Uri id, MatchResult matchResult) {
                if (matchResult.isMatch()) {
                    callback.onValid();
                } else {
                    callback.onInvalid("");
                }
            }

            @Override
            public void onError(Uri id, Throwable error) {
                super.onError(id, error);
                callback.onInvalid(getString(R.string.network_error));
            }
        });
    }

    private void setContentDescriptions(ViewWithValidState validState) {
    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.forgot_password_change_title));
        }
    }

    private void setupViews() {
        currentPasswordTextView = (EditTextWithValidState) findViewById(R.id.txt_current_password);
        newPasswordTextView = (ValidationTextView) findViewById(R.id.txt_new_password);
        confirmPasswordTextView = (ValidationTextView) findViewById(R.id.txt_confirm_password);

        passwordShowButton = (ImageView) findViewById(R.id.btn_show_password);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        doneButton = (Button) findViewById(R.id.btn_done);

        // Both local fields report to the same listener, so editing either one refreshes the Done
        // button.
        newPasswordTextView.setTextValidation(createNewPasswordValidation())
                .setListener(formTextChangeListener);

        confirmPasswordTextView.setTextValidation(createConfirmPasswordValidation())
                .setListener(formTextChangeListener);

        // The current password goes through the controller rather than a TextValidation so that
        // its check can finish asynchronously through the callback.
        verifyPasswordController =
                new DelayedValidationController(currentPasswordTextView);
        verifyPasswordController.setValidationValidator(createCurrentPasswordValidation())
                .setValidatorCallback(verifyPasswordListener);

        passwordShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShowPasswords();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangePassword();
            }
        });
    }

    /**
     * The synchronous validate always returns null, and validateDelayed makes the decision. An
     * empty field is invalid with a null message, and any other value is sent to the server.
     */
    private DelayedValidationValidator createCurrentPasswordValidation() {
        return new DelayedValidationValidator() {
            @Override
            public String validate(Callback callback, String password) {
                return null;
            }

            @Override
            public void validateDelayed(Callback callback, String password) {
                if (TextUtils.isEmpty(password)) {
                    callback.onInvalid(null);
                } else {
                    verifyPassword(callback, password);
                }
            }
        };

    }

    private ValidationTextView.TextValidation createNewPasswordValidation() {
        return new ValidationTextView.TextValidation() {
            @Override
            public boolean isValid(CharSequence text) {
                String newPassword = text.toString().trim();
                // Re-checks the confirmation whenever the new password is checked, because its
                // validity depends on this value. Without this, editing the new password after
                // confirming would leave a stale match.
                confirmPasswordTextView.validate();
                // At least 6 characters are required after trimming. For example, " abc12 " trims
                // to "abc12", length 5, and fails.
                return newPassword.trim().length() >= 6;
            }
        };
    }

    private ValidationTextView.TextValidation createConfirmPasswordValidation() {
        return new ValidationTextView.TextValidation() {
            @Override
            public boolean isValid(CharSequence text) {
                String confirmPassword = text.toString().trim();
                String newPassword = newPasswordTextView.getText().toString().trim();
                // Trimmed values are compared, so "secret1 " confirms "secret1". Two empty fields
                // also match here, and the length rule on the new field then rejects them.
                return confirmPassword.equals(newPassword);
            }
        };
    }

    private void toggleShowPasswords() {
        // One shared flag drives all three fields, so they always stay in the same reveal state.
        revealPasswords = !revealPasswords;
        toggleShowPassword(currentPasswordTextView, revealPasswords);
        toggleShowPassword(newPasswordTextView, revealPasswords);
        toggleShowPassword(confirmPasswordTextView, revealPasswords);
    }
    private void toggleShowPassword(EditText passwordTextView, boolean revealPasswords) {
        Drawable showIcon;
        // The visible-password variation shows the characters, and the password variation masks
        // them. Both keep the plain text class.
        if (revealPasswords) {
            showIcon = ContextCompat.getDrawable(this, R.drawable.as_siup_ge_visible);
            passwordTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            showIcon = ContextCompat.getDrawable(this, R.drawable.as_siup_ge_hidden);
            passwordTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Restore cursor position after changing the input type.
        passwordTextView.setSelection(passwordTextView.getText().length());

        // Set the correct image on the show password button.
        passwordShowButton.setImageDrawable(showIcon);
    }


    private void updateDoneButtonState() {
        final boolean enabled = isFormValid();
        doneButton.setEnabled(enabled);
    }

    private boolean isFormValid() {
        return currentPasswordTextView.isValid()
                && newPasswordTextView.isValid()
                && confirmPasswordTextView.isValid();
    }


    private void doChangePassword() {

        // On success the activity shows a toast and closes. On failure it only shows a toast and
        // leaves the fields filled for another attempt.
        CallbackSubscriber<ChangePasswordResult> callback = new CallbackSubscriber<ChangePasswordResult>() {
            @Override
            public void onUpdate(Uri id, ChangePasswordResult result) {
                ToastManager.raiseToast(R.string.opt_account_password_changed);
                finish();
            }

            @Override
            public void onError(Uri id, Throwable error) {
                ToastManager.raiseToast(R.string.opt_account_password_error);
            }
        };
        // Both values are trimmed in the same way the validators judged them, so surrounding
        // spaces are never sent.
        String oldPassword = currentPasswordTextView.getText().toString().trim();
        String newPassword = newPasswordTextView.getText().toString().trim();

        Model.account().changePassword(oldPassword, newPassword, callback);
    }
}

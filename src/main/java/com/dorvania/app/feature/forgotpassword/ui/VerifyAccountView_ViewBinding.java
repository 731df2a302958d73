/*
 * Binds a VerifyAccountView's widget fields, drawables and strings by resource id, and later
 * releases the widgets. The constructor resolves nine views from source through the finder, which
 * throws with the field's description when an id is missing or has the wrong type. It also reads
 * two drawables with the given theme and four strings from the resources. unbind clears only the
 * nine view references, leaving drawables and strings in place, and then drops the target, so a
 * second call throws IllegalStateException.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import android.content.res.Resources;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.dorvania.yubl.R;

public class VerifyAccountView_ViewBinding<T extends VerifyAccountView> implements Unbinder {
  protected T target;

  public VerifyAccountView_ViewBinding(final T target, Finder finder, Object source, Resources res,
    Resources.Theme theme) {
    this.target = target;

    // Lookups run in field order, so a failing id stops binding at that point and leaves every
    // later field unset.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.contentTextView = finder.findRequiredViewAsType(source, R.id.textview_content, "field 'contentTextView'", TextView.class);
    target.passwordTextInputLayout = finder.findRequiredViewAsType(source, R.id.textinputlayout_password, "field 'passwordTextInputLayout'", TextInputLayout.class);
    target.codeTextInputLayout = finder.findRequiredViewAsType(source, R.id.textinputlayout_code, "field 'codeTextInputLayout'", TextInputLayout.class);
    target.verificationCodeEditText = finder.findRequiredViewAsType(source, R.id.textinputedittext_code, "field 'verificationCodeEditText'", EditText.class);
    target.countdownTextView = finder.findRequiredViewAsType(source, R.id.textview_countdown, "field 'countdownTextView'", TextView.class);
    target.resendTextView = finder.findRequiredViewAsType(source, R.id.textview_resend, "field 'resendTextView'", TextView.class);
    target.passwordEditText = finder.findRequiredViewAsType(source, R.id.textinputedittext_password, "field 'passwordEditText'", EditText.class);
    target.finishButton = finder.findRequiredViewAsType(source, R.id.button_finish, "field 'finishButton'", Button.class);
    // Resources here are read once at bind time and are not refreshed if the theme or
    // configuration changes while bound.
    target.tickDrawable = Utils.getDrawable(res, theme, R.drawable.as_siup_ge_checkmark);
    target.errorDrawable = Utils.getDrawable(res, theme, R.drawable.as_siup_ge_error);
    target.passwordErrorText = res.getString(R.string.verify_account_min_password_length_error);
    target.resendCodeNow = res.getString(R.string.verify_account_resend_code_now);
    target.invalidCode = res.getString(R.string.verify_account_invalid_code_error_msg);
    target.resentCode = res.getString(R.string.verify_account_resent_code);
  }

  @Override public void unbind() {
    T target = this.target;
    // The target field doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Releasing the widget references lets the detached view hierarchy be collected while the
    // target object itself lives on.
    target.toolbar = null;
    target.contentTextView = null;
    target.passwordTextInputLayout = null;
    target.codeTextInputLayout = null;
    target.verificationCodeEditText = null;
    target.countdownTextView = null;
    target.resendTextView = null;
    target.passwordEditText = null;
    target.finishButton = null;

    // Cleared last so that a repeated unbind is caught by the check above.
    this.target = null;
  }
}

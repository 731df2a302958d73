/*
 * Fills the four view fields of a ForgotPasswordView from the source when it is constructed, and
 * sets them back to null on unbind.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dorvania.yubl.R;

public class ForgotPasswordView_ViewBinding<T extends ForgotPasswordView> implements Unbinder {
  protected T target;

  public ForgotPasswordView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type throws, and the quoted field
    // name goes into that error.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.phoneNumberEditText = finder.findRequiredViewAsType(source, R.id.textinputedittext_phonenumber, "field 'phoneNumberEditText'", EditText.class);
    target.countryCodeTextView = finder.findRequiredViewAsType(source, R.id.textview_countrycode, "field 'countryCodeTextView'", TextView.class);
    target.nextButton = finder.findRequiredViewAsType(source, R.id.button_next, "field 'nextButton'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.phoneNumberEditText = null;
    target.countryCodeTextView = null;
    target.nextButton = null;

    this.target = null;
  }
}

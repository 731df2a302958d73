/*
 * Shows a scrolling form that asks for a verification code and a new password, and serves as the
 * presenter's view. User input (code text, password text, resend, finish and back taps) is exposed
 * as RxJava observables, and setters let the presenter update icons, error text, the resend
 * countdown and snackbars. Injection happens in the constructor, widgets and resources are bound
 * in onFinishInflate, and the presenter is attached on window attach and dropped on detach. The
 * observables and setters therefore work only after inflation. Edit mode skips injection and
 * presenter calls so the layout can render in a preview.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jaltavex.defrag.HasTraversalAnimation;
import com.dorvania.app.common.KeyboardUtils;
import com.dorvania.app.dagger.ComponentFinder;
import com.dorvania.yubl.R;

import java.util.Locale;

import javax.inject.Inject;

import rx.Observable;

public class VerifyAccountView extends ScrollView implements VerifyAccountPresenterView,
        HasTraversalAnimation {

    @Inject
    VerifyAccountPresenter presenter;

    /**
     * Used in this class only to hide the soft keyboard when the password field fires an editor
     * action.
     */
    @Inject
    Activity activity;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.textview_content)
    TextView contentTextView;

    @BindView(R.id.textinputlayout_password)
    TextInputLayout passwordTextInputLayout;

    @BindView(R.id.textinputlayout_code)
    TextInputLayout codeTextInputLayout;

    @BindView(R.id.textinputedittext_code)
    EditText verificationCodeEditText;

    @BindView(R.id.textview_countdown)
    TextView countdownTextView;

    @BindView(R.id.textview_resend)
    TextView resendTextView;

    @BindView(R.id.textinputedittext_password)
    EditText passwordEditText;

    @BindView(R.id.button_finish)
    Button finishButton;

    /**
     * The same tick drawable marks a valid state on both the code field and the password field.
     */
    @BindDrawable(R.drawable.as_siup_ge_checkmark)
    Drawable tickDrawable;

    @BindDrawable(R.drawable.as_siup_ge_error)
    Drawable errorDrawable;

    /**
     * Set once as the password layout's error text at inflation; nothing in this class clears or
     * changes it later.
     */
    @BindString(R.string.verify_account_min_password_length_error)
    String passwordErrorText;

    @BindString(R.string.verify_account_resend_code_now)
    String resendCodeNow;

    @BindString(R.string.verify_account_invalid_code_error_msg)
    String invalidCode;

    @BindString(R.string.verify_account_resent_code)
    String resentCode;

    public VerifyAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in edit mode, so presenter and activity stay null there; the attach and detach
        // hooks repeat the same check before touching the presenter.
        if (!isInEditMode()) {
            final Injector injector = ComponentFinder.findActivityComponent(getContext());
            injector.inject(this);
        }
    }

    @NonNull
    @Override
    public Observable<CharSequence> onCodeChanged() {
        // RxBinding's textChanges emits the field's current text on subscription and then every
        // edit, so subscribers always get an initial value.
        return RxTextView.textChanges(verificationCodeEditText);
    }

    @NonNull
    @Override
    public Observable<CharSequence> onPasswordChanged() {
        return RxTextView.textChanges(passwordEditText);
    }

    @NonNull
    @Override
    public Observable<?> onResendClicked() {
        return RxView.clicks(resendTextView);
    }

    @NonNull
    @Override
    public Observable<?> onFinishClicked() {
        // Both sources count as finish. Any editor action on the password field, whatever its
        // action id, triggers it, and doOnNext hides the keyboard before the event reaches the
        // subscriber.
        return Observable.merge(
                RxView.clicks(finishButton),
                RxTextView.editorActionEvents(passwordEditText).doOnNext(textViewEditorActionEvent ->
                    KeyboardUtils.hideKeyboard(activity)));
    }

    @NonNull
    @Override
    public Observable<?> onBackClicked() {
        return RxToolbar.navigationClicks(toolbar);
    }

    @Override
    public void setPhoneNumber(@NonNull CharSequence phoneNumber) {
        String content = getContext().getString(R.string.verify_account_code_sms_sent, phoneNumber);
        // Bolds the first occurrence of the number inside the formatted message. For example, for
        // content "Sent to 555 1234" with number "555 1234", index is 8 and the span covers 8 to
        // 16.
        int index = content.indexOf(phoneNumber.toString());
        SpannableStringBuilder cs = new SpannableStringBuilder(content);
        cs.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, index + phoneNumber.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        contentTextView.setText(cs);
    }

    @Override
    public void enableFinish(boolean isEnable) {
        finishButton.setEnabled(isEnable);
    }

    @Override
    public void showResentCode() {
        Snackbar.make(this, resentCode, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void setPasswordValid(boolean isValid) {
        // A tick is shown on the right only when valid; an invalid password shows no icon here,
        // because the layout's fixed error text covers that case.
        Drawable drawable = isValid ? tickDrawable : null;
        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    public void setCodeValid(int type) {
        // Both start as null, so every value except 2 clears a previous error message, and every
        // value except 1 and 2 also removes the icon.
        Drawable drawable = null;
        String errorMsg = null;

        // 1: valid code, 2: invalid code, anything else: no state shown
        switch(type){
            case 1:
                drawable = tickDrawable;
                break;
            case 2:
                drawable = errorDrawable;
                errorMsg = invalidCode;
                break;
        }

        codeTextInputLayout.setError(errorMsg);
        verificationCodeEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    public void updateCountdown(int timeSeconds) {
        // Zero or negative seconds hide the countdown and reveal the resend link; positive values
        // do the reverse.
        if (timeSeconds > 0) {
            resendTextView.setVisibility(View.GONE);
            countdownTextView.setVisibility(View.VISIBLE);

            final Locale locale = Locale.getDefault();
            @SuppressLint("DefaultLocale")
            String minute = String.format(locale, "%02d", timeSeconds / 60);
            @SuppressLint("DefaultLocale")
            String second = String.format(locale, "%02d", timeSeconds % 60);
            String formattedCountdown = minute + ":" + second;
            countdownTextView.setText(getContext().getString(R.string.verify_account_wait_for_code_msg, formattedCountdown));
        } else {
            resendTextView.setVisibility(View.VISIBLE);
            countdownTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNetworkError() {
        Snackbar.make(this, R.string.no_internet_connection, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    @Nullable
    public Animator createAnimation(@NonNull View from) {
        // Slides the view up from one full height below its position while fading from transparent
        // to opaque, with both running together and decelerating. If the view has not been laid
        // out, getHeight() is 0 and only the fade is visible.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getHeight(), 0),
                ObjectAnimator.ofFloat(this, View.ALPHA, 0, 1));
        animatorSet.setInterpolator(new DecelerateInterpolator());
        return animatorSet;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Must run before any widget or resource field is read; every line below, and each
        // observable method, depends on these bindings.
        ButterKnife.bind(this);

        passwordTextInputLayout.setError(passwordErrorText);

        // Underlines the whole resend label by spanning from 0 to its full length.
        SpannableString spanString = new SpannableString(resendCodeNow);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        resendTextView.setText(spanString);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            // Pairs with dropView in onDetachedFromWindow, so the presenter holds this view only
            // while it is attached to a window.
            presenter.takeView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!isInEditMode()) {
            presenter.dropView();
        }
    }

    /**
     * Implemented by the activity component to inject this view.
     */
    public interface Injector {

        void inject(VerifyAccountView view);
    }
}

/*
 * Phone-number entry screen that implements the presenter's view contract. On construction it gets
 * its presenter and view stack from the activity component. It binds its widgets once inflation
 * finishes, hands itself to the presenter on attach and drops itself on detach. The presenter
 * subscribes to the event Observables, which wrap the bound widgets. It then calls back to update
 * the Next button and fields, and to show success, a network error or the failure dialog.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jaltavex.defrag.ViewStack;
import com.dorvania.app.dagger.ComponentFinder;
import com.dorvania.yubl.R;

import javax.inject.Inject;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class ForgotPasswordView extends LinearLayout implements ForgotPasswordPresenterView {
    @Inject
    ForgotPasswordPresenter presenter;

    @Inject
    ViewStack viewStack;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.textinputedittext_phonenumber)
    EditText phoneNumberEditText;

    @BindView(R.id.textview_countrycode)
    TextView countryCodeTextView;

    @BindView(R.id.button_next)
    Button nextButton;

    public ForgotPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor; presenter then stays null, which is why attach and detach
        // check the same flag.
        if (!isInEditMode()) {
            // The activity component must implement Injector, or this cast throws a
            // ClassCastException.
            Injector injector = (Injector) ComponentFinder.findActivityComponent(getContext());
            injector.inject(this);
        }
    }

    @NonNull
    @Override
    public Observable<CharSequence> onPhoneNumberChanged() {
        return RxTextView.textChanges(phoneNumberEditText);
    }

    @NonNull
    @Override
    public Observable<?> onCountryCodeClicked() {
        return RxView.clicks(countryCodeTextView);
    }

    /**
     * Keyboard editor actions also count as Next. Of key events only ACTION_DOWN is kept, so one key
     * press emits once instead of for both down and up.
     */
    @NonNull
    @Override
    public Observable<?> onNextClicked() {
        return Observable.merge(RxView.clicks(nextButton),
                RxTextView.editorActionEvents(phoneNumberEditText)
                        .filter(event -> event.keyEvent() == null
                                || event.keyEvent().getAction() == KeyEvent.ACTION_DOWN));
    }

    @NonNull
    @Override
    public Observable<?> onBackClicked() {
        return RxToolbar.navigationClicks(toolbar);
    }

    @Override
    public void enableNext(boolean enable) {
        nextButton.setEnabled(enable);
    }

    @Override
    public void setPhoneNumber(@NonNull CharSequence phoneNumber) {
        phoneNumberEditText.setText(phoneNumber);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setCountryCode(@NonNull CharSequence countryCode) {
        // Adds the leading plus sign, e.g. "44" shows as "+44".
        countryCodeTextView.setText("+" + countryCode);
    }

    @Override
    public void showSuccess(@NonNull CharSequence phoneNumber) {
        // Passes the number, together with the injected view stack, to
        // VerifyAccountPresenter.replace.
        VerifyAccountPresenter.replace(viewStack, phoneNumber);
    }

    @Override
    public void showNetworkError() {
        Snackbar.make(this, R.string.no_internet_connection, Snackbar.LENGTH_SHORT).show();
    }

    @NonNull
    @Override
    public Observable<Boolean> showFailure() {
        // AsyncSubject emits only its last value, and only once it completes. A subscriber
        // therefore sees true for create account, false for change number, or just completion if
        // the dialog is dismissed another way. The dialog shows at once, before anyone subscribes.
        AsyncSubject<Boolean> positiveNegativePressed = AsyncSubject.create();
        AlertDialog alertDialog =
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.forgot_password_number_error)
                        .setMessage(R.string.forgot_password_number_not_associated_with_yubl_account)
                        .setPositiveButton(R.string.create_account, (dialog, which) -> {
                            positiveNegativePressed.onNext(true);
                            positiveNegativePressed.onCompleted();
                        })
                        .setNegativeButton(R.string.forgot_password_change_number, (dialog, which) -> {
                            positiveNegativePressed.onNext(false);
                            positiveNegativePressed.onCompleted();
                        })
                        // Completes without a value when dismissed without pressing a button
                        .setOnDismissListener(dialog -> positiveNegativePressed.onCompleted())
                        .show();
        // Dismiss the dialog when the subscriber unsubscribes
        return positiveNegativePressed
                .doOnUnsubscribe(alertDialog::dismiss);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Widgets are bound here, after the children are inflated; the event Observables and
        // setters use these fields, so the presenter must not call them before this point.
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Attaching starts the presenter's work with this view and detaching ends it with
            // dropView, so each takeView is paired with a dropView.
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
     * Implemented by the activity component so that the constructor can fill presenter and
     * viewStack.
     */
    public interface Injector {
        void inject(ForgotPasswordView forgotPasswordView);
    }
}

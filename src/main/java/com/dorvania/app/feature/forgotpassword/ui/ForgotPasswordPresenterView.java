/*
 * Contract between the phone-number screen and its presenter: the view exposes taps and text edits
 * as Observables, and the presenter pushes back button state, field text and outcomes.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import android.support.annotation.NonNull;

import rx.Observable;

interface ForgotPasswordPresenterView {
    @NonNull
    Observable<?> onCountryCodeClicked();

    @NonNull
    Observable<?> onNextClicked();

    @NonNull
    Observable<CharSequence> onPhoneNumberChanged();

    @NonNull
    Observable<?> onBackClicked();

    void enableNext(boolean enable);

    void setPhoneNumber(@NonNull CharSequence phoneNumber);

    void setCountryCode(@NonNull CharSequence countryCode);

    void showSuccess(@NonNull CharSequence phoneNumber);

    void showNetworkError();

    @NonNull
    Observable<Boolean> showFailure();
}

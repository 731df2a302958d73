/*
 * Contract for the code and new-password screen. The view exposes code and password edits and taps
 * on finish, resend and back as Observables. The presenter sets validity, enables Finish, updates
 * a countdown and shows messages. setCodeValid takes an int marked with CodeEntryState.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import android.support.annotation.NonNull;

import rx.Observable;

public interface VerifyAccountPresenterView {
    @NonNull
    Observable<CharSequence> onCodeChanged();

    @NonNull
    Observable<CharSequence> onPasswordChanged();

    @NonNull
    Observable<?> onFinishClicked();

    @NonNull
    Observable<?> onResendClicked();

    @NonNull
    Observable<?> onBackClicked();

    void setPhoneNumber(@NonNull CharSequence phoneNumber);

    void setCodeValid(@CodeEntryState int state);

    void setPasswordValid(boolean valid);

    void enableFinish(boolean enable);

    void updateCountdown(int second);

    void showResentCode();

    void showNetworkError();
}

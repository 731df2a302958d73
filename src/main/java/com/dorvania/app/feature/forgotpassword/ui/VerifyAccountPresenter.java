/*
 * Drives the account-verification screen of the forgot-password flow: it checks the entered code
 * and new password, sends the password change, requests resent codes and shows a resend countdown.
 * The phone number arrives as the view-stack parameter set by replace and is read once in
 * onTakeView, which wires every view stream into subscriptions owned by the view. A successful
 * change or a back click ends the flow, while a rejected change marks the code field as wrong.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import android.support.annotation.NonNull;

import com.jaltavex.defrag.ViewStack;
import com.dorvania.app.feature.common.ui.Presenter;
import com.dorvania.app.feature.forgotpassword.ForgotPasswordFlow;
import com.dorvania.app.feature.forgotpassword.api.ForgotPasswordApi;
import com.dorvania.app.feature.forgotpassword.model.ChangePasswordBody;
import com.dorvania.app.feature.forgotpassword.model.ForgotPasswordBody;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.yubl.R;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func2;

public class VerifyAccountPresenter extends Presenter<VerifyAccountPresenterView> {
    /**
     * Code-field states passed to setCodeValid: length checks choose INVALID or VALID, and a
     * rejected change request sets ERROR.
     */
    public static final int CODE_ENTRY_STATE_INVALID = 0;
    public static final int CODE_ENTRY_STATE_VALID = 1;
    public static final int CODE_ENTRY_STATE_ERROR = 2;

    private static final int COUNTDOWN_IN_SECONDS = 90;
    private static final int VALID_CODE_LENGTH = 6;
    private static final int MINIMUM_PASSWORD_LENGTH = 6;

    private final ForgotPasswordApi api;
    private final ViewStack viewStack;
    private final ForgotPasswordFlow forgotPasswordFlow;
    private final RxScheduler scheduler;

    @Inject
    public VerifyAccountPresenter(@NonNull ForgotPasswordApi api, @NonNull ViewStack viewStack,
                                  @NonNull ForgotPasswordFlow forgotPasswordFlow, RxScheduler scheduler) {
        this.api = api;
        this.viewStack = viewStack;
        this.forgotPasswordFlow = forgotPasswordFlow;
        this.scheduler = scheduler;
    }

    @Override
    protected void onTakeView() {
        VerifyAccountPresenterView view = getView();
        // The parameter is the String that replace stored, so a screen opened another way has no
        // number and fails fast below.
        String phoneNumber = (String) viewStack.getParameters(view);
        if (phoneNumber == null) {
            throw new IllegalStateException("PhoneNumber is null");
        }
        view.setPhoneNumber(phoneNumber);
        // Shared so that one click stream feeds both the resend request and the countdown restart
        // without subscribing to the view twice.
        Observable<?> resendClickedObservable = view.onResendClicked().share();
        addViewSubscription(enableFinishButton());
        addViewSubscription(handleResendClicked(resendClickedObservable, phoneNumber));
        addViewSubscription(handleBack());
        addViewSubscription(handleFinish(phoneNumber));
        // Raw cast, because handleCountdown needs Observable<Object> to prepend a null start
        // signal.
        addViewSubscription(handleCountdown(view, (Observable) resendClickedObservable));
    }

    @NonNull
    private Subscription handleCountdown(VerifyAccountPresenterView view, Observable<Object> resendClickedObservable) {
        // The countdown starts immediately and restarts on every resend click.
        return resendClickedObservable.startWith((Object) null).switchMap(o -> startCountdown()).observeOn(scheduler.ui()).subscribe(view::updateCountdown);
    }

    @NonNull
    private Observable<Integer> startCountdown() {
        // take(91) on a zero-delay ticker emits ticks 0 to 90, which map to 90 down to 0: tick 0
        // shows 90, tick 90 shows 0, then the stream completes.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(COUNTDOWN_IN_SECONDS + 1)
                .map(time -> (int) (COUNTDOWN_IN_SECONDS - time));
    }

    @NonNull
    private Subscription handleFinish(@NonNull String phoneNumber) {
        VerifyAccountPresenterView view = getView();
        // withLatestFrom ignores clicks until both code and password have emitted at least once;
        // afterwards each click sends the body built from their latest values.
        return view.onFinishClicked()
                .withLatestFrom(Observable.combineLatest(view.onCodeChanged(), view.onPasswordChanged(),
                        combineToChangePasswordBody(phoneNumber)),
                        (click, changePasswordBody) -> changePasswordBody)
                .observeOn(scheduler.io())
                .flatMap(o -> requestChangePassword(o).observeOn(scheduler.ui()))
                .doOnError(error -> view.showNetworkError())
                .retry()
                .subscribe(o -> {
                    if (o) {
                        forgotPasswordFlow.endFlow();
                    } else {
                        view.setCodeValid(CODE_ENTRY_STATE_ERROR);
                    }
                });
    }

    @NonNull
    private Observable<Boolean> requestChangePassword(@NonNull ChangePasswordBody changePasswordBody) {
        // Any HTTP response becomes a Boolean: 2xx is true and other codes are false; only
        // transport failures reach the error path.
        return api.changePassword(changePasswordBody).map(Response::isSuccessful);
    }

    @NonNull
    private Func2<CharSequence, CharSequence, ChangePasswordBody> combineToChangePasswordBody(@NonNull String phoneNumber) {
        // The text is copied into Strings here, so the body does not change with later edits to
        // the fields.
        return (code, password) -> ChangePasswordBody.builder()
                .withCode(code.toString())
                .withPassword(password.toString())
                .withPhoneNumber(phoneNumber)
                .build();
    }


    @NonNull
    private Subscription handleBack() {
        VerifyAccountPresenterView view = getView();
        return view.onBackClicked().subscribe(o -> forgotPasswordFlow.endFlow());
    }

    @NonNull
    private Subscription handleResendClicked(@NonNull Observable<?> resendClickedObservable, @NonNull String phoneNumber) {
        VerifyAccountPresenterView view = getView();
        // Each click sends one new code request; as in handleFinish, errors show a message and the
        // chain resubscribes.
        return resendClickedObservable
                .observeOn(scheduler.io())
                .flatMap(o -> api.requestCodeToPhone(ForgotPasswordBody.newInstance(phoneNumber)).observeOn(scheduler.ui()))
                .doOnError(error -> view.showNetworkError())
                .retry()
                .subscribe(o -> view.showResentCode());
    }

    @NonNull
    private Subscription enableFinishButton() {
        VerifyAccountPresenterView view = getView();
        return Observable.combineLatest(
                handleCodeChanged(view),
                handlePasswordChanged(view),
                (codeValid, passwordValid) -> codeValid && passwordValid)
                .distinctUntilChanged()
                .subscribe(view::enableFinish);
    }

    @NonNull
    private Observable<Boolean> handlePasswordChanged(@NonNull VerifyAccountPresenterView view) {
        return view.onPasswordChanged()
                .map(password -> password.length() >= MINIMUM_PASSWORD_LENGTH)
                .doOnNext(view::setPasswordValid);
    }

    @NonNull
    private Observable<Boolean> handleCodeChanged(@NonNull VerifyAccountPresenterView view) {
        return view.onCodeChanged()
                .map(code -> code.length() == VALID_CODE_LENGTH)
                .doOnNext(valid -> view.setCodeValid(valid ? CODE_ENTRY_STATE_VALID : CODE_ENTRY_STATE_INVALID));
    }

    public static void replace(@NonNull ViewStack viewStack, @NonNull CharSequence phoneNumber) {
        // The phone number is stored as a String because onTakeView casts the parameter back to
        // String.
        viewStack.replace(R.layout.verify_account, phoneNumber.toString());
    }

}

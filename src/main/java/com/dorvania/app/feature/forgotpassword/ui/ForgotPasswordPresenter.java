/*
 * Drives a forgot-password screen. It restores the phone field and country code from the view
 * stack's saved parameter, then re-parses each typed number against the latest region and enables
 * Next only for valid numbers. On Next it posts the number in international format to the API. A
 * known number shows success, while an unknown one shows a failure prompt that can lead to
 * sign-up. All subscriptions are created in onTakeView and share one replayed stream of parsed
 * numbers.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import android.support.annotation.NonNull;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jaltavex.defrag.ViewStack;
import com.dorvania.app.feature.common.ui.Presenter;
import com.dorvania.app.feature.forgotpassword.ForgotPasswordFlow;
import com.dorvania.app.feature.forgotpassword.api.ForgotPasswordApi;
import com.dorvania.app.feature.forgotpassword.model.ForgotPasswordBody;
import com.dorvania.app.model.CountryCode;
import com.dorvania.app.rx.RxScheduler;

import java.io.Serializable;

import javax.inject.Inject;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

@SuppressWarnings("PMD.UnnecessaryFullyQualifiedName")
public class ForgotPasswordPresenter extends Presenter<ForgotPasswordPresenterView> {
    /**
     * Region used to parse a saved number that has no international prefix, and the fallback
     * region when parsing fails.
     */
    private static final String DEFAULT_COUNTRY_CODE = "GB";

    private final ForgotPasswordApi api;
    private final PhoneNumberUtil phoneNumberUtil;
    private final Observable<String> countryCodeObservable;
    private final ViewStack viewStack;
    private final ForgotPasswordFlow forgotPasswordFlow;
    private final RxScheduler scheduler;

    @Inject
    ForgotPasswordPresenter(@NonNull ForgotPasswordApi api,
                            @NonNull PhoneNumberUtil phoneNumberUtil,
                            @NonNull Observable<CountryCode> countryCodeObservable,
                            @NonNull ViewStack viewStack,
                            @NonNull ForgotPasswordFlow forgotPasswordFlow,
                            @NonNull RxScheduler scheduler) {
        this.api = api;
        this.phoneNumberUtil = phoneNumberUtil;
        // Reduces each picked CountryCode to its two-letter ISO region, the form PhoneNumberUtil
        // expects for parsing and calling-code lookup.
        this.countryCodeObservable = countryCodeObservable.map(CountryCode::getIso3166_1_alpha_2);
        this.viewStack = viewStack;
        this.forgotPasswordFlow = forgotPasswordFlow;
        this.scheduler = scheduler;
    }

    @Override protected void onTakeView() {
        ForgotPasswordPresenterView view = getView();

        // Text last written by stringToPhoneNumberObservable on each edit, so the typed number
        // survives the view being re-taken.
        String phoneNumberText = viewStack.getParameters(view);
        String countryCode;
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(phoneNumberText, DEFAULT_COUNTRY_CODE);
            countryCode = phoneNumberUtil.getRegionCodeForNumber(phoneNumber);
            // National format with parentheses stripped, so a US number shown as "(201) 555-0123"
            // becomes "201 555-0123".
            String number = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).replace("(","").replace(")","");
            view.setPhoneNumber(number);
        } catch (NumberParseException e) {
            // Empty or unparseable saved text falls back to the default region and a blank field.
            countryCode = DEFAULT_COUNTRY_CODE;
            view.setPhoneNumber("");
        }

        // startWith emits the restored region at once, so combineLatest can parse the first
        // keystrokes without waiting for a country pick.
        Observable<String> startupCountryCodeObservable = countryCodeObservable.startWith(countryCode);
        Observable<Phonenumber.PhoneNumber> phoneNumberObservable = stringToPhoneNumberObservable(startupCountryCodeObservable);

        addViewSubscription(handleCountryCode(startupCountryCodeObservable));
        addViewSubscription(handlePhoneNumberChange(phoneNumberObservable));
        addViewSubscription(handleBack());
        addViewSubscription(handleCountryCodeClicked());
        addViewSubscription(handleNextClicked(phoneNumberObservable));
    }

    @NonNull
    private Subscription handleCountryCode(@NonNull final Observable<String> startupCountryCodeObservable) {
        return startupCountryCodeObservable
            .observeOn(scheduler.ui())
            .subscribe(countryCode -> getView().setCountryCode(Integer.toString(phoneNumberUtil.getCountryCodeForRegion(countryCode))));
    }

    @NonNull
    private Subscription handleNextClicked(@NonNull Observable<Phonenumber.PhoneNumber> phoneNumberObservable) {
        ForgotPasswordPresenterView view = getView();
        return view
            .onNextClicked()
            .withLatestFrom(phoneNumberObservable, (int_, phoneNumber) -> phoneNumber)
            .doOnNext(number -> view.enableNext(false))
            .observeOn(scheduler.io())
            .map(convertPhoneNumberToInternational())
            .map(ForgotPasswordBody::newInstance)
            .flatMap(forgotPassword -> requestCodeForNumber(forgotPassword).observeOn(scheduler.ui()))
            .flatMap(phoneNumberIsKnown -> handleNumberKnown(phoneNumberObservable, view, phoneNumberIsKnown))
            .doOnError(error -> (view).showNetworkError())
            .doOnEach(t -> view.enableNext(true))
            .retry()
            .subscribe();
    }

    /**
     * The branches emit a String and a Boolean, hence the Serializable bound. take(1) on the
     * replayed stream yields the current number, and a null from a failed parse is filtered out.
     */
    private Observable<? extends Serializable> handleNumberKnown(@NonNull Observable<Phonenumber.PhoneNumber> phoneNumberObservable,
                                                                 @NonNull ForgotPasswordPresenterView view,
                                                                 boolean phoneNumberIsKnown) {
        if (phoneNumberIsKnown) {
            return phoneNumberObservable
            .take(1)
            .filter(phoneNumber -> phoneNumber != null)
            .map(convertPhoneNumberToInternational())
            .doOnNext(view::showSuccess);

        } else {
            // Only a true answer from the failure prompt opens sign-up. Any other answer ends with
            // nothing emitted.
            return view
                .showFailure()
                .filter(isCreateAccount -> isCreateAccount)
                .doOnNext(ignore -> forgotPasswordFlow.showSignUp());
        }
    }

    @NonNull
    private Observable<Boolean> requestCodeForNumber(@NonNull ForgotPasswordBody forgotPassword) {
        // Any non-2xx response counts as an unknown number. Transport errors propagate to the
        // error handling in handleNextClicked.
        return api
            .requestCodeToPhone(forgotPassword)
            .map(Response::isSuccessful);
    }

    @NonNull private Func1<Phonenumber.PhoneNumber, String> convertPhoneNumberToInternational() {
        return phoneNumber -> phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    @NonNull
    private Subscription handleCountryCodeClicked() {
        return getView().onCountryCodeClicked().subscribe(o -> forgotPasswordFlow.showPickAreaCode());
    }

    @NonNull
    private Subscription handleBack() {
        return getView().onBackClicked().subscribe(o -> forgotPasswordFlow.endFlow());
    }

    @NonNull
    private Subscription handlePhoneNumberChange(@NonNull Observable<Phonenumber.PhoneNumber> phoneNumberObservable) {
        ForgotPasswordPresenterView view = getView();
        // A null from a failed parse disables Next, the same as an invalid number.
        return phoneNumberObservable
            .map(phoneNumber -> phoneNumber != null && phoneNumberUtil.isValidNumber(phoneNumber))
            .subscribe(view::enableNext);
    }

    @NonNull
    private Observable<Phonenumber.PhoneNumber> stringToPhoneNumberObservable(@NonNull Observable<String> startupCountryCodeObservable) {
        ForgotPasswordPresenterView view = getView();
        // Re-parses whenever either the text or the region changes. A parse failure becomes null
        // instead of an error, so the stream keeps running.
        return Observable.combineLatest(
            view.onPhoneNumberChanged().doOnNext(phoneNumber -> viewStack.setParameters(view, phoneNumber.toString())),
            startupCountryCodeObservable,
            (phoneNumber, countryCode) -> {
                try {
                    return phoneNumberUtil.parse(phoneNumber.toString(), countryCode);
                } catch (NumberParseException e) {
                    return null;
                }
            })
            .replay(1)
            .autoConnect();
    }
}

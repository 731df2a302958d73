/*
 * Builds ForgotPasswordPresenter instances for Dagger. It holds one provider per constructor
 * argument plus a members injector. Each get() pulls fresh values from every provider, constructs
 * the presenter, then runs the injector on it. create() is a static shortcut for the constructor
 * that returns the result as a Factory.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.jaltavex.defrag.ViewStack;
import com.dorvania.app.feature.forgotpassword.ForgotPasswordFlow;
import com.dorvania.app.feature.forgotpassword.api.ForgotPasswordApi;
import com.dorvania.app.model.CountryCode;
import com.dorvania.app.rx.RxScheduler;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import rx.Observable;

/**
 * Nothing is cached here: every get() returns a new presenter.
 */
public final class ForgotPasswordPresenter_Factory implements Factory<ForgotPasswordPresenter> {
  private final MembersInjector<ForgotPasswordPresenter> forgotPasswordPresenterMembersInjector;
  private final Provider<ForgotPasswordApi> apiProvider;
  private final Provider<PhoneNumberUtil> phoneNumberUtilProvider;
  private final Provider<Observable<CountryCode>> countryCodeObservableProvider;
  private final Provider<ViewStack> viewStackProvider;
  private final Provider<ForgotPasswordFlow> forgotPasswordFlowProvider;
  private final Provider<RxScheduler> schedulerProvider;

  public ForgotPasswordPresenter_Factory(
      MembersInjector<ForgotPasswordPresenter> forgotPasswordPresenterMembersInjector,
      Provider<ForgotPasswordApi> apiProvider,
      Provider<PhoneNumberUtil> phoneNumberUtilProvider,
      Provider<Observable<CountryCode>> countryCodeObservableProvider,
      Provider<ViewStack> viewStackProvider,
      Provider<ForgotPasswordFlow> forgotPasswordFlowProvider,
      Provider<RxScheduler> schedulerProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider is stored
    // and get() fails with a NullPointerException when it uses it.
    assert forgotPasswordPresenterMembersInjector != null;
    this.forgotPasswordPresenterMembersInjector = forgotPasswordPresenterMembersInjector;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert phoneNumberUtilProvider != null;
    this.phoneNumberUtilProvider = phoneNumberUtilProvider;
    assert countryCodeObservableProvider != null;
    this.countryCodeObservableProvider = countryCodeObservableProvider;
    assert viewStackProvider != null;
    this.viewStackProvider = viewStackProvider;
    assert forgotPasswordFlowProvider != null;
    this.forgotPasswordFlowProvider = forgotPasswordFlowProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public ForgotPasswordPresenter get() {
    // Argument order follows the ForgotPasswordPresenter constructor: api, phone number util,
    // country code stream, view stack, flow, scheduler. Members are injected only after
    // construction, so injected fields are not yet set while the constructor runs.
    return MembersInjectors.injectMembers(
        forgotPasswordPresenterMembersInjector,
        new ForgotPasswordPresenter(
            apiProvider.get(),
            phoneNumberUtilProvider.get(),
            countryCodeObservableProvider.get(),
            viewStackProvider.get(),
            forgotPasswordFlowProvider.get(),
            schedulerProvider.get()));
  }

  /**
   * Same as calling the constructor, but call sites receive the Factory interface rather than this
   * concrete class.
   */
  public static Factory<ForgotPasswordPresenter> create(
      MembersInjector<ForgotPasswordPresenter> forgotPasswordPresenterMembersInjector,
      Provider<ForgotPasswordApi> apiProvider,
      Provider<PhoneNumberUtil> phoneNumberUtilProvider,
      Provider<Observable<CountryCode>> countryCodeObservableProvider,
      Provider<ViewStack> viewStackProvider,
      Provider<ForgotPasswordFlow> forgotPasswordFlowProvider,
      Provider<RxScheduler> schedulerProvider) {
    return new ForgotPasswordPresenter_Factory(
        forgotPasswordPresenterMembersInjector,
        apiProvider,
        phoneNumberUtilProvider,
        countryCodeObservableProvider,
        viewStackProvider,
        forgotPasswordFlowProvider,
        schedulerProvider);
  }
}

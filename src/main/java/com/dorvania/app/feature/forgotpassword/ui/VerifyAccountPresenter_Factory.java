/*
 * Builds VerifyAccountPresenter instances for dagger. The constructor keeps one Provider for each
 * presenter constructor argument, plus a MembersInjector. get() asks each provider for a value,
 * constructs the presenter, and then runs member injection on the new object. The static create
 * method wraps the same five collaborators into a factory. No field changes after construction, so
 * one factory can serve any number of get() calls.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import com.jaltavex.defrag.ViewStack;
import com.dorvania.app.feature.forgotpassword.ForgotPasswordFlow;
import com.dorvania.app.feature.forgotpassword.api.ForgotPasswordApi;
import com.dorvania.app.rx.RxScheduler;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class VerifyAccountPresenter_Factory implements Factory<VerifyAccountPresenter> {
  private final MembersInjector<VerifyAccountPresenter> verifyAccountPresenterMembersInjector;

  private final Provider<ForgotPasswordApi> apiProvider;

  private final Provider<ViewStack> viewStackProvider;

  private final Provider<ForgotPasswordFlow> forgotPasswordFlowProvider;

  private final Provider<RxScheduler> schedulerProvider;

  public VerifyAccountPresenter_Factory(
      MembersInjector<VerifyAccountPresenter> verifyAccountPresenterMembersInjector,
      Provider<ForgotPasswordApi> apiProvider,
      Provider<ViewStack> viewStackProvider,
      Provider<ForgotPasswordFlow> forgotPasswordFlowProvider,
      Provider<RxScheduler> schedulerProvider) {
    // These null checks run only when the JVM has assertions enabled; otherwise a null argument is
    // stored as is and is not noticed until get() uses it.
    assert verifyAccountPresenterMembersInjector != null;
    this.verifyAccountPresenterMembersInjector = verifyAccountPresenterMembersInjector;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert viewStackProvider != null;
    this.viewStackProvider = viewStackProvider;
    assert forgotPasswordFlowProvider != null;
    this.forgotPasswordFlowProvider = forgotPasswordFlowProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public VerifyAccountPresenter get() {
    // Every call constructs a new presenter, so nothing is cached here. Arguments are fetched in
    // constructor order: api, view stack, flow, scheduler. Member injection runs only after the
    // constructor returns, so injected fields are still unset inside the presenter's constructor.
    return MembersInjectors.injectMembers(
        verifyAccountPresenterMembersInjector,
        new VerifyAccountPresenter(
            apiProvider.get(),
            viewStackProvider.get(),
            forgotPasswordFlowProvider.get(),
            schedulerProvider.get()));
  }

  /**
   * Same as calling the constructor directly, with the same non-null expectations on all five
   * arguments.
   */
  public static Factory<VerifyAccountPresenter> create(
      MembersInjector<VerifyAccountPresenter> verifyAccountPresenterMembersInjector,
      Provider<ForgotPasswordApi> apiProvider,
      Provider<ViewStack> viewStackProvider,
      Provider<ForgotPasswordFlow> forgotPasswordFlowProvider,
      Provider<RxScheduler> schedulerProvider) {
    return new VerifyAccountPresenter_Factory(
        verifyAccountPresenterMembersInjector,
        apiProvider,
        viewStackProvider,
        forgotPasswordFlowProvider,
        schedulerProvider);
  }
}

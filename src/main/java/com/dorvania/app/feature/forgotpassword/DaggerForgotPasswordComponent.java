/*
 * Assembles the object graph for the forgot-password screens. initialize builds one provider per
 * dependency and wires each into the providers that need it, and the two inject methods use the
 * resulting members injectors to fill a ForgotPasswordView or a VerifyAccountView. Values come
 * from three inputs set on the Builder: the ApplicationComponent supplies Gson, the Retrofit
 * builder, PhoneNumberUtil and the scheduler; the ForgotPasswordModule supplies the view stack,
 * the flow, the country code stream and the API; the ActivityModule supplies the Activity.
 * Providers wrapped in DoubleCheck return one cached instance for the life of this component,
 * while the anonymous Factory providers ask the ApplicationComponent again on every get.
 */
package com.dorvania.app.feature.forgotpassword;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.jaltavex.defrag.ViewStack;
import com.dorvania.app.ActivityModule;
import com.dorvania.app.ActivityModule_ProvideActivityFactory;
import com.dorvania.app.ApplicationComponent;
import com.dorvania.app.feature.forgotpassword.api.ForgotPasswordApi;
import com.dorvania.app.feature.forgotpassword.ui.ForgotPasswordPresenter;
import com.dorvania.app.feature.forgotpassword.ui.ForgotPasswordPresenter_Factory;
import com.dorvania.app.feature.forgotpassword.ui.ForgotPasswordView;
import com.dorvania.app.feature.forgotpassword.ui.ForgotPasswordView_MembersInjector;
import com.dorvania.app.feature.forgotpassword.ui.VerifyAccountPresenter;
import com.dorvania.app.feature.forgotpassword.ui.VerifyAccountPresenter_Factory;
import com.dorvania.app.feature.forgotpassword.ui.VerifyAccountView;
import com.dorvania.app.feature.forgotpassword.ui.VerifyAccountView_MembersInjector;
import com.dorvania.app.model.CountryCode;
import com.dorvania.app.rx.RxScheduler;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import rx.Observable;

public final class DaggerForgotPasswordComponent implements ForgotPasswordComponent {
  private Provider<Gson> getGsonProvider;

  private Provider<Retrofit.Builder> getRetrofitBuilderProvider;

  private Provider<ForgotPasswordApi> provideForgotPasswordApiProvider;

  private Provider<PhoneNumberUtil> getPhoneNumberUtilProvider;

  private Provider<Observable<CountryCode>> provideCountryCodeObservableProvider;

  private Provider<ViewStack> provideViewStackProvider;

  private Provider<ForgotPasswordFlow> provideForgotPasswordFlowProvider;

  private Provider<RxScheduler> getRxSchedulerProvider;

  private Provider<ForgotPasswordPresenter> forgotPasswordPresenterProvider;

  private MembersInjector<ForgotPasswordView> forgotPasswordViewMembersInjector;

  private Provider<VerifyAccountPresenter> verifyAccountPresenterProvider;

  private Provider<Activity> provideActivityProvider;

  private MembersInjector<VerifyAccountView> verifyAccountViewMembersInjector;

  /**
   * Only Builder.build calls this, after checking that all three inputs are set, so initialize
   * reads them without null checks.
   */
  private DaggerForgotPasswordComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters in initialize: each create call captures the provider fields as they stand at
   * that moment. A provider must therefore be assigned before any later provider that takes it, or
   * null would be handed into that factory.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Each anonymous factory copies builder.applicationComponent into its own field, so it does
    // not depend on the Builder after construction. It turns a null result from the component into
    // a NullPointerException with the given message.
    this.getGsonProvider =
        new Factory<Gson>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Gson get() {
            return Preconditions.checkNotNull(
                applicationComponent.getGson(), "Cannot return null from a non-@Nullable component method");
          }
        };

    this.getRetrofitBuilderProvider =
        new Factory<Retrofit.Builder>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Retrofit.Builder get() {
            return Preconditions.checkNotNull(
                applicationComponent.getRetrofitBuilder(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // The API needs both the Gson and the Retrofit builder providers, but DoubleCheck builds it
    // only on the first get, and later calls reuse the same ForgotPasswordApi.
    this.provideForgotPasswordApiProvider =
        DoubleCheck.provider(
            ForgotPasswordModule_ProvideForgotPasswordApiFactory.create(
                getGsonProvider, getRetrofitBuilderProvider));

    this.getPhoneNumberUtilProvider =
        new Factory<PhoneNumberUtil>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public PhoneNumberUtil get() {
            return Preconditions.checkNotNull(applicationComponent.getPhoneNumberUtil(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // These three providers return whatever the module was constructed with, and DoubleCheck
    // caches the first value for this component.
    this.provideCountryCodeObservableProvider =
        DoubleCheck.provider(
            ForgotPasswordModule_ProvideCountryCodeObservableFactory.create(
                builder.forgotPasswordModule));

    this.provideViewStackProvider =
        DoubleCheck.provider(
            ForgotPasswordModule_ProvideViewStackFactory.create(builder.forgotPasswordModule));

    this.provideForgotPasswordFlowProvider =
        DoubleCheck.provider(
            ForgotPasswordModule_ProvideForgotPasswordFlowFactory.create(
                builder.forgotPasswordModule));

    this.getRxSchedulerProvider =
        new Factory<RxScheduler>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public RxScheduler get() {
            return Preconditions.checkNotNull(
                applicationComponent.getRxScheduler(), "Cannot return null from a non-@Nullable component method");
          }
        };

    // The noOp members injector means the presenter gets no field injection after construction.
    // This provider is not wrapped in DoubleCheck, so no caching is added at this level.
    this.forgotPasswordPresenterProvider =
        ForgotPasswordPresenter_Factory.create(
            MembersInjectors.<ForgotPasswordPresenter>noOp(),
            provideForgotPasswordApiProvider,
            getPhoneNumberUtilProvider,
            provideCountryCodeObservableProvider,
            provideViewStackProvider,
            provideForgotPasswordFlowProvider,
            getRxSchedulerProvider);

    // The view is filled from the presenter provider and the shared ViewStack provider.
    this.forgotPasswordViewMembersInjector =
        ForgotPasswordView_MembersInjector.create(
            forgotPasswordPresenterProvider, provideViewStackProvider);

    // Receives the same DoubleCheck providers as ForgotPasswordPresenter, so both presenters share
    // one API, ViewStack and flow instance.
    this.verifyAccountPresenterProvider =
        VerifyAccountPresenter_Factory.create(
            MembersInjectors.<VerifyAccountPresenter>noOp(),
            provideForgotPasswordApiProvider,
            provideViewStackProvider,
            provideForgotPasswordFlowProvider,
            getRxSchedulerProvider);

    this.provideActivityProvider =
        DoubleCheck.provider(ActivityModule_ProvideActivityFactory.create(builder.activityModule));

    // VerifyAccountView is filled from its presenter provider and the cached Activity rather than
    // the ViewStack.
    this.verifyAccountViewMembersInjector =
        VerifyAccountView_MembersInjector.create(
            verifyAccountPresenterProvider, provideActivityProvider);
  }

  @Override
  public void inject(ForgotPasswordView view) {
    // Each call runs the injector built in initialize again on the given view.
    forgotPasswordViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(VerifyAccountView view) {
    verifyAccountViewMembersInjector.injectMembers(view);
  }

  /**
   * Collects the three required inputs. Each setter rejects null at once with a
   * NullPointerException, and calling a setter twice keeps the last value.
   */
  public static final class Builder {
    private ActivityModule activityModule;

    private ForgotPasswordModule forgotPasswordModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    /**
     * The checks run in the order module, activity module, application component, so the
     * IllegalStateException names the first missing input in that order.
     */
    public ForgotPasswordComponent build() {
      if (forgotPasswordModule == null) {
        throw new IllegalStateException(ForgotPasswordModule.class.getCanonicalName() + " must be set");
      }
      if (activityModule == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerForgotPasswordComponent(this);
    }

    public Builder activityModule(ActivityModule activityModule) {
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder forgotPasswordModule(ForgotPasswordModule forgotPasswordModule) {
      this.forgotPasswordModule = Preconditions.checkNotNull(forgotPasswordModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}

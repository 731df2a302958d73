/*
 * Adapts ForgotPasswordModule.provideCountryCodeObservable to Dagger's Factory interface. Each get
 * asks the module again and throws a NullPointerException if the module returns null. The
 * component wraps this factory in DoubleCheck to cache the first result.
 */
package com.dorvania.app.feature.forgotpassword;

import com.dorvania.app.model.CountryCode;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import rx.Observable;

public final class ForgotPasswordModule_ProvideCountryCodeObservableFactory implements Factory<Observable<CountryCode>> {
  private final ForgotPasswordModule module;

  public ForgotPasswordModule_ProvideCountryCodeObservableFactory(ForgotPasswordModule module) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override 
  public Observable<CountryCode> get() {  
    return Preconditions.checkNotNull(
        module.provideCountryCodeObservable(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Observable<CountryCode>> create(ForgotPasswordModule module) {  
    return new ForgotPasswordModule_ProvideCountryCodeObservableFactory(module);
  }
}

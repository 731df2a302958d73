/*
 * Builds a ForgotPasswordApi on each get by pulling a Gson and a Retrofit builder from the two
 * providers and passing them to the static module method. A null result is rejected. The component
 * caches this factory through DoubleCheck, so the build runs once per component.
 */
package com.dorvania.app.feature.forgotpassword;

import com.google.gson.Gson;
import com.dorvania.app.feature.forgotpassword.api.ForgotPasswordApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ForgotPasswordModule_ProvideForgotPasswordApiFactory implements Factory<ForgotPasswordApi> {
  private final Provider<Gson> gsonProvider;

  private final Provider<Retrofit.Builder> builderProvider;

  public ForgotPasswordModule_ProvideForgotPasswordApiFactory(Provider<Gson> gsonProvider, Provider<Retrofit.Builder> builderProvider) {  
    // These asserts run only with assertions enabled; otherwise a null provider fails later,
    // inside get.
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
  }

  @Override 
  public ForgotPasswordApi get() {  
    return Preconditions.checkNotNull(
        ForgotPasswordModule.provideForgotPasswordApi(gsonProvider.get(), builderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ForgotPasswordApi> create(Provider<Gson> gsonProvider, Provider<Retrofit.Builder> builderProvider) {  
    return new ForgotPasswordModule_ProvideForgotPasswordApiFactory(gsonProvider, builderProvider);
  }
}

/*
 * Supplies the forgot-password graph with objects owned by the hosting activity, passed in through
 * the constructor. It also provides a Retrofit client for ForgotPasswordApi, built from the
 * application's Gson and Retrofit builder.
 */
package com.dorvania.app.feature.forgotpassword;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.jaltavex.defrag.ViewStack;
import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.feature.forgotpassword.api.ForgotPasswordApi;
import com.dorvania.app.model.CountryCode;

import dagger.Provides;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

@dagger.Module
public class ForgotPasswordModule {

  private final ViewStack viewStack;
  private final ForgotPasswordFlow forgotPasswordFlow;
  private final Observable<CountryCode> countryCodeObservable;

  public ForgotPasswordModule(@NonNull ViewStack viewStack, @NonNull ForgotPasswordFlow forgotPasswordFlow, @NonNull Observable<CountryCode> countryCodeObservable) {
    this.forgotPasswordFlow = forgotPasswordFlow;
    this.viewStack = viewStack;
    this.countryCodeObservable = countryCodeObservable;
  }

  @PerActivity
  @Provides
  public static ForgotPasswordApi provideForgotPasswordApi(Gson gson, Retrofit.Builder builder) {
    // Registers a Gson converter on the supplied builder before building, so bodies are converted
    // with that Gson instance.
    return builder.addConverterFactory(GsonConverterFactory.create(gson)).build().create(ForgotPasswordApi.class);
  }

  @PerActivity
  @Provides
  public ViewStack provideViewStack() {
    return viewStack;
  }

  @PerActivity
  @Provides
  public ForgotPasswordFlow provideForgotPasswordFlow() {
    return forgotPasswordFlow;
  }

  @PerActivity
  @Provides
  public Observable<CountryCode> provideCountryCodeObservable() {
    return countryCodeObservable;
  }
}

/*
 * Declares two Retrofit POST calls for resetting a password: one asks for a code to be sent to a
 * phone number, the other sends that code with a new password. Each returns an Observable of a
 * bodiless Response, so callers read only the HTTP status.
 */
package com.dorvania.app.feature.forgotpassword.api;

import android.support.annotation.NonNull;

import com.dorvania.app.feature.forgotpassword.model.ChangePasswordBody;
import com.dorvania.app.feature.forgotpassword.model.ForgotPasswordBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ForgotPasswordApi {
    @POST("/auth/password/forgotten")
    @NonNull
    Observable<Response<Void>> requestCodeToPhone(@Body @NonNull ForgotPasswordBody forgotPasswordBody);

    @POST("/auth/password")
    @NonNull
    Observable<Response<Void>> changePassword(@Body @NonNull ChangePasswordBody changePasswordBody);
}

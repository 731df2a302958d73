/*
 * Request body naming the phone number that should receive a reset code. newInstance builds it and
 * rejects null with a NullPointerException, and phoneNumber() exposes the protected accessor
 * publicly.
 */
package com.dorvania.app.feature.forgotpassword.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class ForgotPasswordBody {
    /**
     * The mobile phone number associated with the user's Yubl.
     */
    @NonNull
    public String phoneNumber() {
        return phone_number();
    }

    @NonNull
    protected abstract String phone_number();

    @NonNull
    public static ForgotPasswordBody newInstance(@NonNull String phone_number) {
        return new AutoValue_ForgotPasswordBody(phone_number);
    }
}

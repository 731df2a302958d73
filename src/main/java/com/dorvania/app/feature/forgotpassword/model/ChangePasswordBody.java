package com.dorvania.app.feature.forgotpassword.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class ChangePasswordBody {
    /**
     * Starts an empty builder. build() throws IllegalStateException until phone number, password
     * and code are all set.
     */
    public static Builder builder() {
        return new AutoValue_ChangePasswordBody.Builder();
    }

    /**
     * The mobile phone number associated with the user's Yubl.
     */
    @NonNull
    public String phoneNumber() {
        return phone_number();
    }

    /**
     * Mobile phone number associated with the user's Yubl.
     */
    @NonNull
    public abstract String phone_number();

    /**
     * New password for the Yubl
     */
    @NonNull
    public abstract String password();

    /**
     * Verification code sent to the user's phone.
     */
    @NonNull
    public abstract String code();

    public abstract static class Builder {
        /**
         * The public with* methods forward to the protected setters, which the generated builder
         * implements.
         */
        public Builder withPhoneNumber(String phoneNumber) {
            return phone_number(phoneNumber);
        }

        protected abstract Builder phone_number(String phoneNumber);

        public Builder withPassword(@NonNull String password) {
            return password(password);
        }

        protected abstract Builder password(String password);

        public Builder withCode(@NonNull String code) {
            return code(code);
        }

        protected abstract Builder code(String code);

        public abstract ChangePasswordBody build();
    }
}

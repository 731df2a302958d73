/*
 * Profile data for a user as the server returns it, including names, contact details, follower
 * counts and birth date.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class User {
    @NonNull public abstract String first_name();
    @NonNull public abstract String last_name();
    @NonNull public abstract String biography();
    @NonNull public abstract String profile_image();
    @NonNull public abstract String id();
    @NonNull public abstract String phone_number();
    @NonNull public abstract String country_code();
    /**
     * Both counts are primitive ints, so unlike the string fields they carry no null annotation.
     */
    public abstract int following();
    public abstract int followers();
    @NonNull public abstract String username();
    @NonNull public abstract String email();
    @NonNull public abstract String date_of_birth();
}

/*
 * Retrofit interface that sends a GET to the base URL plus the user id, passes the token in an
 * access_token header and emits the UserProfile.
 */
package com.dorvania.app.profile.api;

import com.dorvania.app.profile.model.UserProfile;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

import rx.Observable;

/**
 * User Profile API
 */
public interface UserProfileApi {

    @GET("{userId}")
    Observable<UserProfile> getUserProfile(@Path("userId") String userId, @Header("access_token") String accessToken);
}

/*
 * Retrofit interface for follow relationships: follow, unfollow and answering a follow request
 * each send a request body to a user-scoped path and emit a FollowResponse through an Observable.
 */
package com.dorvania.app.feature.relations.api;

import android.support.annotation.NonNull;

import com.dorvania.app.feature.relations.api.model.FollowBody;
import com.dorvania.app.feature.relations.api.model.FollowRequestBody;
import com.dorvania.app.feature.relations.api.model.FollowResponse;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface RelationsApi {

    @NonNull
    @POST("users/{current_user_id}/following")
    Observable<FollowResponse> follow(
            @Path("current_user_id") @NonNull String currentUserId,
            @Body @NonNull FollowBody followInfo);

    @NonNull
    @HTTP(method = "DELETE", path = "users/{user_id}/following", hasBody = true)
    Observable<FollowResponse> unfollow(
            @Path("user_id") @NonNull String currentUserId,
            @Body @NonNull FollowBody followInfo);

    @NonNull
    @POST("users/{user_id}/following/{follower_id}")
    Observable<FollowResponse> respondToFollowRequest(
            @Path("user_id") @NonNull String userId,
            @Path("follower_id") @NonNull String followerId,
            @Body @NonNull FollowRequestBody followRequestBody);
}

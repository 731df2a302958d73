/*
 * Declares the Retrofit endpoints the interactions feature reads, both returning RxJava 1
 * Observables: a page of interactions for one option of a vote, and the follow relationships for a
 * set of users.
 */
package com.dorvania.app.feature.interactions.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.feature.interactions.api.model.Interaction;
import com.dorvania.app.feature.interactions.api.model.Relationship;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface InteractionsApi {

    /**
     * The max parameter caps the page size. The before and after parameters are epoch-time
     * cursors, and Retrofit leaves out a query parameter whose value is null.
     */
    @GET("elements/{radioGroupId}/vote/{radioOptionId}")
    @NonNull Observable<List<Interaction>> getVoteInteractions(
            @Path("radioGroupId") @NonNull String voteId,
            @Path("radioOptionId") @NonNull String optionId,
            @Query("max") int max,
            @Query("before") @Nullable Long before,
            @Query("after") @Nullable Long after);

    /**
     * userIdentifiers is one comma-joined string of user ids, so a single request covers a whole
     * page of users.
     */
    @GET("users/following/relationship")
    @NonNull Observable<List<Relationship>> getRelationships(
        @Query("user_id") @Nullable String userIdentifiers);
}

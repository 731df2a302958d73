/*
 * Lists what the relations presenter may do to its view: push data, loading state, paging
 * availability and error states in, and take user actions and dialog answers out as observables.
 */
package com.dorvania.app.feature.relations.ui;

import android.support.annotation.NonNull;

import com.dorvania.app.feature.relations.api.UserRelationship;

import java.util.List;

import rx.Observable;

interface RelationsViewContract {
    void setUserRelationships(@NonNull List<UserRelationship> userRelationships);

    @NonNull
    Observable<String> onShowProfile();

    @NonNull
    Observable<String> onFollowUser();

    @NonNull
    Observable<String> onCancelPendingFollowRequest();

    @NonNull
    Observable<UserRelationship> onUnfollowUser();

    @NonNull
    Observable<String> onRejectUser();

    @NonNull
    Observable<String> onAcceptUser();

    @NonNull
    Observable<?> onPreviousPage();

    @NonNull
    Observable<?> onRetry();

    /**
     * Emits at most one Boolean and then completes; in RelationsView, dismissing without choosing
     * completes with no value.
     */
    @NonNull
    Observable<Boolean> confirmUnfollow(@NonNull String name);

    @NonNull
    Observable<Boolean> confirmCancelPending();

    void showNoConnection();

    void showContentNotFound();

    void showSomethingWentWrongError();

    void showLoading(boolean show);

    void hasMore(boolean hasMore);
}

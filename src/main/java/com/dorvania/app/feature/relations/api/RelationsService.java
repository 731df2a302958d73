/*
 * Keeps an in-memory list of user relationships in a BehaviorSubject and changes it optimistically
 * for follow, unfollow, cancel and follow-request answers. The paging methods replace or extend
 * that list from the adapter, and observers read it through userRelationsObservable. Each action
 * finds the user's entry and marks it pending, waits DELAY_FOLLOW_MILLIS, then calls the API. It
 * then writes the new state, or puts back the entry as it was before the action if the call fails.
 * All writes to the list use the service's own monitor, so read-modify-write steps don't
 * interleave.
 */
package com.dorvania.app.feature.relations.api;

import android.support.annotation.NonNull;

import com.dorvania.app.common.exceptions.OperationFailedException;
import com.dorvania.app.feature.relations.api.model.FollowBody;
import com.dorvania.app.feature.relations.api.model.FollowRequestBody;
import com.dorvania.app.feature.relations.api.model.FollowResponse;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.user.UserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class RelationsService {

    private static final int DELAY_FOLLOW_MILLIS = 500;

    private final RxScheduler scheduler;
    private final RelationsApi api;
    private final UserSettings userSettings;
    private final RelationsServiceAdapter serviceAdapter;

    /**
     * Starts with an empty list so first() always emits at once; an action run before firstPage
     * finds no entry and completes without calling the API.
     */
    private final BehaviorSubject<List<UserRelationship>> votersBehaviorSubject = BehaviorSubject.create(
            Collections.<UserRelationship>emptyList());

    public RelationsService(@NonNull RelationsServiceAdapter serviceAdapter,
                            @NonNull RelationsApi interactionsApi,
                            @NonNull UserSettings userSettings,
                            @NonNull RxScheduler scheduler) {
        this.serviceAdapter = serviceAdapter;
        this.api = interactionsApi;
        this.userSettings = userSettings;
        this.scheduler = scheduler;
    }

    @NonNull
    public Observable<?> followUser(@NonNull String userId) {
        // If userId is not in the current list, the filter passes nothing and no request is made;
        // if it appears twice, one request runs per entry. The item reaching flatMap is the entry
        // from before the pending flag was set, which is what doOnError restores.
        return votersBehaviorSubject
                .first()
                .flatMapIterable(list -> list)
                .filter(item -> item.userId().equals(userId))
                .doOnNext(o -> updateUserRelationship(userId, item -> item.copy()
                        .hasPendingRequest(true)
                        .build()))
                .delay(DELAY_FOLLOW_MILLIS, TimeUnit.MILLISECONDS, scheduler.computation())
                .flatMap(originalRelationship -> api.follow(userSettings.userId(), FollowBody.newInstance(userId))
                        .flatMap(response -> {
                            // Success maps to false, so the entry's relationship becomes 1;
                            // pending approval maps to true, giving 2; any other response becomes
                            // an error and triggers the rollback.
                            if (response.isSuccess()) {
                                return Observable.just(false);
                            } else if (response.isPendingApproval()) {
                                return Observable.just(true);
                            } else {
                                return Observable.<Boolean>error(new OperationFailedException("follow"));
                            }
                        })
                        .doOnError(throwable -> updateUserRelationship(userId, item -> originalRelationship))
                        .doOnNext(pendingApproval -> updateUserRelationship(userId, item -> item.copy()
                                .relationship(pendingApproval ? 2 : 1)
                                .hasPendingRequest(false)
                                .build())))
                .subscribeOn(scheduler.io());
    }

    @NonNull
    public Observable<?> unfollowUser(@NonNull String userId) {
        // The API Observable is built here, before the lookup, but doFollowOperation subscribes to
        // it only when a matching entry exists; on success the relationship becomes 0.
        return doFollowOperation(userId,
                 api.unfollow(userSettings.userId(), FollowBody.newInstance(userId)),
                0,
                "unfollow");
    }

    @NonNull
    public Observable<?> cancelPending(@NonNull String userId) {
        return  doFollowOperation(userId,
                api.respondToFollowRequest(userSettings.userId(), userId, FollowRequestBody.newInstance("cancel")),
                0,
                "cancel");
    }

    @NonNull
    public Observable<?> respondToFriendRequest(@NonNull String userId, boolean accept) {
        // Follows the same optimistic pattern as followUser, with accept choosing "approve" or
        // "reject". On success the relationship value is kept and both the pending flag and the
        // request-to-follow flag are cleared.
        return votersBehaviorSubject
                .first()
                .flatMapIterable(list -> list)
                .filter(item -> item.userId().equals(userId))
                .doOnNext(o -> updateUserRelationship(userId, item -> item.copy()
                        .hasPendingRequest(true)
                        .build()))
                .delay(DELAY_FOLLOW_MILLIS, TimeUnit.MILLISECONDS, scheduler.computation())
                .flatMap(originalRelationship -> api.respondToFollowRequest(userSettings.userId(), userId,
                        FollowRequestBody.newInstance(accept ? "approve" : "reject"))
                        .flatMap((FollowResponse response) -> !response.isSuccess() ? Observable.<FollowResponse>error(new OperationFailedException(accept ? "acceptFollowRequest" : "refuseFollowRequest")) : Observable.just(response))
                        .doOnError(throwable -> updateUserRelationship(userId, item -> originalRelationship))
                        .doOnNext(o -> updateUserRelationship(userId, item -> item.copy()
                                .hasPendingRequest(false)
                                .hasRequestToFollowYou(false)
                                .build())))
                .subscribeOn(scheduler.io());
    }

    public boolean hasNextPage() {
        return serviceAdapter.hasNextPage();
    }

    @NonNull
    public Observable<List<UserRelationship>> firstPage() {
        // Each emitted page replaces the whole list, dropping any entries appended by earlier
        // nextPage calls.
        return serviceAdapter.firstPage()
                .doOnNext(list -> {
                    synchronized (this) {
                        votersBehaviorSubject.onNext(list);
                    }
                })
                .subscribeOn(scheduler.io());
    }

    @NonNull
    public Observable<?> nextPage() {
        return serviceAdapter.nextPage()
                .map(appendedRelations -> {
                    synchronized (this) {
                        // Reading and re-emitting under the same monitor as updateUserRelationship
                        // stops a concurrent per-user update from being lost between the read and
                        // onNext. The blocking read returns at once because the subject always
                        // holds a value.
                        final ArrayList<UserRelationship> newItems =
                                new ArrayList<>(votersBehaviorSubject.first().toBlocking().first());
                        newItems.addAll(appendedRelations);
                        votersBehaviorSubject.onNext(newItems);
                        return newItems;
                    }
                })
                .subscribeOn(scheduler.io());
    }

    @NonNull
    public Observable<List<UserRelationship>> userRelationsObservable() {
        return votersBehaviorSubject.asObservable();
    }

    @NonNull
    private Observable<?> doFollowOperation(@NonNull String userId, @NonNull Observable<FollowResponse> apiCall,
                                            int successfulState, @NonNull String operation) {
        // Shared by unfollow and cancel; successfulState is the relationship value written on
        // success, and any failure, including a non-success response, restores the entry from
        // before the pending flag was set.
        return votersBehaviorSubject
                .first()
                .flatMapIterable(list -> list)
                .filter(item -> item.userId().equals(userId))
                .doOnNext(o -> updateUserRelationship(userId, item -> item.copy()
                        .hasPendingRequest(true)
                        .build()))
                .delay(DELAY_FOLLOW_MILLIS, TimeUnit.MILLISECONDS, scheduler.computation())
                .flatMap(originalRelationship -> apiCall
                        .flatMap((FollowResponse response) -> !response.isSuccess() ?
                                Observable.<FollowResponse>error(new OperationFailedException(operation)) : Observable.just(response))
                        .doOnError(throwable -> updateUserRelationship(userId, item -> originalRelationship))
                        .doOnNext(response -> updateUserRelationship(userId, item -> item.copy()
                                .relationship(successfulState)
                                .hasPendingRequest(false)
                                .build()))
                )
                .subscribeOn(scheduler.io());
    }

    /**
     * Rebuilds the list by applying func to each entry whose userId matches, then emits the new
     * list. Because the subject already holds a value, the chain runs synchronously inside this
     * synchronized method. func receives the current entry, so the rollback lambdas ignore it and
     * return their saved snapshot.
     */
    private synchronized void updateUserRelationship(@NonNull String userId, @NonNull Func1<UserRelationship, UserRelationship> func) {
        votersBehaviorSubject
                .first()
                .flatMapIterable(list -> list)
                .map(item -> {
                    if (item.userId().equals(userId)) {
                        return func.call(item);
                    }
                    return item;
                }).toList().first()
                .subscribe(votersBehaviorSubject::onNext);
    }
}

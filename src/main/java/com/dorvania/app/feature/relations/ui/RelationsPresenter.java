/*
 * Connects the relations screen's view events to RelationsService calls, navigation and analytics,
 * and sends the results back to the view. onTakeView subscribes every handler through
 * addViewSubscription, and each handler reads getView(), so a view must already be attached. The
 * feed handler pushes relationship lists from the service to the view. The page handlers load data
 * and update the "has more" flag. The per-user actions report their failures through handleError
 * and swallow them, so one failed request leaves the event stream running. wrapNetworkObservable
 * runs requests on the io scheduler, delivers results on the ui scheduler, and toggles the loading
 * indicator around each request.
 */
package com.dorvania.app.feature.relations.ui;

import android.support.annotation.NonNull;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.exceptions.ExceptionUtils;
import com.dorvania.app.feature.common.ui.Presenter;
import com.dorvania.app.feature.relations.api.RelationsService;
import com.dorvania.app.feature.relations.api.UserRelationship;
import com.dorvania.app.rx.RxScheduler;

import java.util.List;

import javax.inject.Inject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscription;

public class RelationsPresenter extends Presenter<RelationsViewContract> {
    private final RelationsNavigation navigation;
    private final RelationsService service;
    private final RxScheduler scheduler;
    private final Analytics analytics;

    @Inject
    RelationsPresenter(
            @NonNull RelationsNavigation navigation,
            @NonNull RelationsService service,
            @NonNull RxScheduler scheduler,
            @NonNull Analytics analytics) {
        this.navigation = navigation;
        this.service = service;
        this.scheduler = scheduler;
        this.analytics = analytics;
    }

    @Override
    protected void onTakeView() {
        addViewSubscription(handleRelationsFeed());
        addViewSubscription(handleShowProfile());
        addViewSubscription(handleFirstPage());
        addViewSubscription(handleFollowUser());
        addViewSubscription(handleUnfollowUser());
        addViewSubscription(handleCancelPendingFollowRequest());
        addViewSubscription(handleAcceptUser());
        addViewSubscription(handleRejectUser());
        addViewSubscription(onSwipeToRefresh());
        addViewSubscription(onRetry());
    }

    @NonNull
    private Subscription handleShowProfile() {
        return getView().onShowProfile().subscribe(navigation::goToProfilePage);
    }

    @NonNull
    private Subscription handleRejectUser() {
        // flatMap lets responses to several taps overlap. An error is reported, then replaced by
        // an empty stream, so the outer onRejectUser subscription never terminates. Emitted
        // results are ignored by the bare subscribe().
        return getView().onRejectUser().
                flatMap(userId -> service.respondToFriendRequest(userId, false).
                        observeOn(scheduler.ui()).
                        doOnError(this::handleError).
                        onErrorResumeNext(Observable.empty())).
                subscribe();
    }

    @NonNull
    private Subscription handleAcceptUser() {
        return getView().onAcceptUser().
                flatMap(userId -> service.respondToFriendRequest(userId, true).
                        observeOn(scheduler.ui()).
                        doOnError(this::handleError).
                        onErrorResumeNext(Observable.empty())).
                subscribe();
    }

    @NonNull
    private Subscription handleFollowUser() {
        return getView().onFollowUser().
                flatMap(userId -> service.followUser(userId).
                        observeOn(scheduler.ui()).
                        doOnError(this::handleError).
                        onErrorResumeNext(Observable.empty())).
                subscribe();
    }

    @NonNull
    private Subscription handleUnfollowUser() {
        RelationsViewContract view = getView();

        return view.onUnfollowUser().
                flatMap(user -> view.confirmUnfollow(user.username()).filter(confirmed -> confirmed), (user, confirmed) -> user).
                flatMap(user -> service.unfollowUser(user.userId()).
                        observeOn(scheduler.ui()).
                        doOnNext(ignored -> analytics.userUnfollowed(user.username())).
                        doOnError(this::handleError).
                        onErrorResumeNext(Observable.empty())).
                subscribe();
    }

    @NonNull
    private Subscription handleCancelPendingFollowRequest() {
        RelationsViewContract view = getView();

        return view.onCancelPendingFollowRequest().
                flatMap(userId -> view.confirmCancelPending().filter(confirmed -> confirmed), (userId, confirmed) -> userId).
                flatMap(userId -> service.cancelPending(userId).
                        observeOn(scheduler.ui()).
                        doOnError(this::handleError).
                        onErrorResumeNext(Observable.empty())).
                subscribe();
    }

    @NonNull
    private Subscription handleFirstPage() {
        RelationsViewContract view = getView();

        // Initial load. An empty list, for example size 0, sets hasMore to false and shows the
        // not-found state. A non-empty list asks the service whether another page exists. An error
        // arrives through onError and ends this subscription.
        return wrapNetworkObservable(service.firstPage()).
                subscribe(relations -> {
                    if (relations.isEmpty()) {
                        view.hasMore(false);
                        view.showContentNotFound();
                    } else {
                        view.hasMore(service.hasNextPage());
                    }
                }, this::handleError);
    }

    /**
     * Authentication errors are deliberately left without any message on the view. Otherwise the
     * checks run in order: a connection error first, then an HTTP error whose content is gone,
     * then the generic error. The HttpException cast relies on isHttpException having passed
     * first.
     */
    final void handleError(Throwable error) {
        RelationsViewContract view = getView();

        if (!ExceptionUtils.isAuthenticationError(error)) {
            if (ExceptionUtils.isConnectionError(error)) {
                view.showNoConnection();
            } else if (ExceptionUtils.isHttpException(error) && ExceptionUtils.hasContentGone((HttpException) error)) {
                view.showContentNotFound();
            } else {
                view.showSomethingWentWrongError();
            }
        }
    }

    @NonNull
    private Subscription handleRelationsFeed() {
        RelationsViewContract view = getView();

        // Switching to the ui scheduler lets setUserRelationships touch the view no matter which
        // thread the service emits on.
        return service.userRelationsObservable().
                observeOn(scheduler.ui()).
                subscribe(view::setUserRelationships);
    }

    @NonNull
    private Subscription onSwipeToRefresh() {
        RelationsViewContract view = getView();

        // Each onPreviousPage event requests service.nextPage(). doOnError reports a failure
        // before retry() resubscribes to the whole chain, so after an error the view stream keeps
        // delivering later triggers.
        return view.onPreviousPage().
                flatMap(trigger -> wrapNetworkObservable(service.nextPage())).
                doOnError(this::handleError).
                retry().
                subscribe(page -> view.hasMore(service.hasNextPage()), this::handleError);
    }

    @NonNull
    private Subscription onRetry() {
        RelationsViewContract view = getView();

        // switchMap drops any firstPage request still running when a new retry arrives, so only
        // the newest response reaches the view. Per-request errors are reported and swallowed,
        // which keeps the retry stream alive.
        return view.onRetry().
                switchMap(ignored -> wrapNetworkObservable(service.firstPage()).
                        doOnError(this::handleError).
                        onErrorResumeNext(error -> Observable.empty())).
                subscribe(relations -> {
                    if (relations.isEmpty()) {
                        view.hasMore(false);
                        view.showContentNotFound();
                    } else {
                        view.hasMore(service.hasNextPage());
                    }
                });
    }

    @NonNull
    private <T> Observable<T> wrapNetworkObservable(@NonNull Observable<T> networkRequestObservable) {
        RelationsViewContract view = getView();

        return networkRequestObservable.
                subscribeOn(scheduler.io()).
                observeOn(scheduler.ui()).
                doOnSubscribe(() -> view.showLoading(true)).
                doOnCompleted(() -> view.showLoading(false)).
                doOnError(error -> view.showLoading(false));
    }
}

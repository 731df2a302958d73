/*
 * Presenter that connects a feed screen's user-event streams to FeedService calls, navigation,
 * analytics and upload progress. onTakeView subscribes every handler through addViewSubscription.
 * Feed lists reach the view only through handleFeed. First-page, refresh, retry and
 * upload-complete loads throw away their emitted values. Network requests go through
 * wrapNetworkObservable for threading and the loading indicator. The shared pendingDeleteId
 * subject lets handleDeleteYubl hide an item from the list that handleFeed renders while its
 * deletion is being confirmed and sent. Authentication errors are kept silent in the error
 * handlers.
 */
package com.dorvania.app.feature.feed.ui;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.dorvania.app.HomeTabNotifier;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.common.ui.Presenter;
import com.dorvania.app.feature.feed.FeedStateCache;
import com.dorvania.app.feature.feed.api.FeedService;
import com.dorvania.app.network.Connectivity;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.rx.RxUtils;
import com.dorvania.app.toolbox.UploadService;
import com.dorvania.app.user.UserSettings;
import com.dorvania.yubl.R;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

import static com.dorvania.app.exceptions.ExceptionUtils.getHttpException;
import static com.dorvania.app.exceptions.ExceptionUtils.hasContentGone;
import static com.dorvania.app.exceptions.ExceptionUtils.isAuthenticationError;
import static com.dorvania.app.exceptions.ExceptionUtils.isConnectionError;
import static com.dorvania.app.exceptions.ExceptionUtils.isHttpException;

/**
 * Subscribes nothing until a view is taken, so every stream below is tied to the view's
 * subscriptions.
 */
public class FeedPresenter extends Presenter<FeedViewContract> {
    private final FeedService service;
    private final FeedNavigator flow;
    private final UserSettings userSettings;
    private final int tabIndex;
    private final HomeTabNotifier tabNotifier;
    private final String channel;
    private final RxScheduler scheduler;
    private final FeedStateCache feedStateCache;
    private final Observable<ActivityLifecycleEvent> activityLifecycleEventObservable;
    private final UploadService uploadService;
    private final Connectivity connectivity;
    /**
     * Id of the yubl whose deletion is in progress, or null when none. handleDeleteYubl writes it
     * and handleFeed reads it. It starts as null so a new subscriber in handleFeed gets a value at
     * once and the first list is not held back.
     */
    private final BehaviorSubject<String> pendingDeleteId = BehaviorSubject.create((String) null);
    private final Analytics analytics;

    /**
     * Only stores dependencies; no work starts until onTakeView. tabIndex is compared against the
     * active tab index from tabNotifier to decide whether this feed plays.
     */
    public FeedPresenter(@NonNull final FeedService service,
                         @NonNull final FeedNavigator flow,
                         @NonNull final UserSettings userSettings,
                         @NonNull final int tabIndex,
                         @NonNull final HomeTabNotifier tabNotifier,
                         @NonNull final String channel,
                         @NonNull final FeedStateCache feedStateCache,
                         @NonNull final Observable<ActivityLifecycleEvent> activityLifecycleEventObservable,
                         @NonNull final RxScheduler scheduler,
                         @NonNull final UploadService uploadService,
                         @NonNull final Connectivity connectivity,
                         @NonNull final Analytics analytics) {
        this.service = service;
        this.flow = flow;
        this.tabIndex = tabIndex;
        this.userSettings = userSettings;
        this.tabNotifier = tabNotifier;
        this.scheduler = scheduler;
        this.activityLifecycleEventObservable = activityLifecycleEventObservable;
        this.channel = channel;
        this.feedStateCache = feedStateCache;
        this.uploadService = uploadService;
        this.connectivity = connectivity;
        this.analytics = analytics;
    }

    @Override
    protected void onTakeView() {
        // The view is read once, and every handler below binds to this same instance.
        final FeedViewContract view = getView();

        addViewSubscription(handleShowProfile(view));
        addViewSubscription(handleFollowUser(view));
        addViewSubscription(handleUnfollowUser(view));

        addViewSubscription(handleReportYubl(view));
        addViewSubscription(handleDeleteYubl(view));

        addViewSubscription(handleShareYubl(view));
        addViewSubscription(handleStarYubl(view));
        addViewSubscription(handleShowShares(view));

        addViewSubscription(handleFeed(view));
        addViewSubscription(handleFirstPage(view));

        addViewSubscription(onSwipeToRefresh());
        addViewSubscription(onFindPeople(view));

        // Tapping the tab scrolls the list to the top.
        addViewSubscription(tabNotifier.clickedTabObservable().subscribe(o -> view.scrollToTop()));
        // Only this feed's own tab plays media. For example, with tabIndex 2 an active index of 0
        // calls stop and 2 calls play.
        addViewSubscription(tabNotifier.activeTabObservable()
                .map(i -> i == tabIndex)
                .subscribe(isTabActive -> {
                    if (isTabActive) {
                        view.play();
                    } else {
                        view.stop();
                    }
                }));
        // Feed state is saved on every activity pause so it can be restored later.
        addViewSubscription(this.activityLifecycleEventObservable.subscribe(event -> {
            if (event == ActivityLifecycleEvent.PAUSE) {
                feedStateCache.save();
            }
        }));

        addViewSubscription(onPostingUpdate(view));
        addViewSubscription(onUploadComplete(view));
    }

    @NonNull
    private Subscription handleShowShares(@NonNull final FeedViewContract view) {
        return view.onShowShares().subscribe(flow::showShares);
    }

    @NonNull
    private Subscription handleStarYubl(@NonNull final FeedViewContract view) {
        // The filter drops a request that matches the current state. For example, (yubl already
        // shared, true) goes no further. starYubl gets the negated sharedByMe, so it toggles the
        // state. switchMap cancels an unfinished star call when a newer one arrives. The analytics
        // event fires only when the yubl was not shared before, meaning it was just starred.
        // onErrorResumeNext keeps the outer stream alive after a failed call.
        return view.onStarYubl()
                .filter(yublStateTuple -> yublStateTuple.first.sharedByMe() != yublStateTuple.second)
                .map(yublStateTuple -> yublStateTuple.first)
                .switchMap(yubl -> service.starYubl(yubl, !yubl.sharedByMe())
                        .observeOn(scheduler.ui())
                        .doOnNext(ignoredResult -> {
                            if (!yubl.sharedByMe()) {
                                analytics.yublStarred(yubl.id(), channel);
                            }
                        })
                        .doOnError(handleError(view))
                        .onErrorResumeNext(Observable.empty()))
                .subscribe(RxUtils.emptyAction());
    }

    @NonNull
    private Subscription handleReportYubl(@NonNull final FeedViewContract view) {
        // switchMap means a new report request drops a confirmation still waiting. After
        // confirmation, the first connectivity value decides whether to go on: when offline, a
        // no-connection message shows and the yubl is filtered out. The result selector passes the
        // yubl itself on to reportYubl.
        return view.onReportYubl()
                .switchMap(yubl -> view.confirmReportYubl()
                        .map(ignore -> yubl))
                .flatMap(yubl -> connectivity.getConnectivityObservable()
                                .first()
                                .map(connectivityChange -> connectivityChange.isConnected())
                                .observeOn(scheduler.ui())
                                .doOnNext(isConnected -> {
                                    if (!isConnected) {
                                        view.showNoConnection();
                                    }
                                })
                                .filter(isConnected -> isConnected),
                        (yubl, isConnected) -> yubl)
                .flatMap(yubl -> service.reportYubl(yubl).observeOn(scheduler.ui()))
                .doOnNext(ignore -> analytics.yublReported())
                .doOnError(handleError(view))
                .retry() // resubscribe after any error
                .subscribe(handleReportYublResponse(view));
    }

    @NonNull
    private Subscription handleDeleteYubl(@NonNull final FeedViewContract view) {
        // A connectivity check, an optimistic hide through pendingDeleteId, then confirmation and
        // the delete call. The hidden id is cleared on every exit path (decline, response, error,
        // unsubscribe), so the item shows again unless a newer feed list leaves it out.
        return view.onDeleteYubl()
                // Check connection
                .flatMap(yubl -> connectivity.getConnectivityObservable()
                                .first()
                                .map(connectivityChange -> connectivityChange.isConnected())
                                .observeOn(scheduler.ui())
                                .doOnNext(isConnected -> {
                                    if (!isConnected) {
                                        view.showNoConnection();
                                    }
                                })
                                .filter(isConnected -> isConnected),
                        (yubl, isConnected) -> yubl)
                .doOnNext(yubl -> pendingDeleteId.onNext(yubl.id()))
                .flatMap(yubl -> view.confirmDeleteYubl()
                                .defaultIfEmpty(false)
                                .doOnNext(delete -> {
                                    if (!delete) {
                                        pendingDeleteId.onNext(null);
                                    }
                                })
                                .filter(delete -> delete)
                                .flatMap(delete -> service.deleteYubl(yubl).observeOn(scheduler.ui())),
                        (yubl, response) -> new Pair<>(response, yubl))
                .doOnNext(deleteResultPair -> {
                    if (!deleteResultPair.first.isSuccessful()) {
                        view.showError(R.string.network_error);
                    }
                    pendingDeleteId.onNext(null);
                })
                .doOnError(throwable -> {
                    // Authentication errors and non-connection errors show nothing here; only
                    // connection errors show a message.
                    if (!isAuthenticationError(throwable) && isConnectionError(throwable)) {
                        view.showNoConnection();
                    }
                    pendingDeleteId.onNext(null);
                })
                .retry() // resubscribe after any error
                .doOnUnsubscribe(() -> pendingDeleteId.onNext(null))
                .subscribe(deleteResultPair -> {
                    if (deleteResultPair.first.isSuccessful()) {
                        analytics.yublDeleted(deleteResultPair.second.id());
                        view.showYublDeleted();
                    }
                });
    }

    @NonNull
    private Action1<Response<Void>> handleReportYublResponse(@NonNull final FeedViewContract view) {
        // A 409 means the user already reported this yubl. Any other unsuccessful code shows the
        // generic network error.
        return response -> {
            if (response.isSuccessful()) {
                view.showYublReported();
            } else {
                view.showError(response.code() == 409
                        ? R.string.public_feed_you_already_reported_this_yubl
                        : R.string.network_error);
            }
        };
    }

    @NonNull
    private Subscription handleShareYubl(@NonNull final FeedViewContract view) {
        // The share is logged before navigation takes over.
        return view.onShareYubl()
                .doOnNext(yubl -> analytics.contentShared(yubl.id()))
                .subscribe(flow::shareYubl);
    }


    @NonNull
    private Subscription handleFollowUser(@NonNull final FeedViewContract view) {
        // Follows as the signed-in user (userSettings.userId()) with true. switchMap cancels a
        // follow still in flight when another is requested. Errors are swallowed inside the inner
        // stream, so later follows still work.
        return view.onFollowUser()
                .switchMap(userId -> service.follow(userSettings.userId(), userId, true)
                        .observeOn(scheduler.ui())
                        .doOnError(error -> {
                            if (!isAuthenticationError(error)) {
                                handleError(view, error);
                            }
                        })
                        // On error don't unsubscribe
                        .onErrorResumeNext(Observable.empty()))
                .subscribe();
    }

    @NonNull
    private Subscription handleUnfollowUser(@NonNull final FeedViewContract view) {
        // Same as handleFollowUser but passes false to unfollow.
        return view.onUnfollowUser()
                .switchMap(userId -> service.follow(userSettings.userId(), userId, false)
                        .observeOn(scheduler.ui())
                        .doOnError(handleError(view))
                        // On error don't unsubscribe
                        .onErrorResumeNext(Observable.empty()))
                .subscribe();
    }

    @NonNull
    private Subscription handleShowProfile(@NonNull final FeedViewContract view) {
        return view.onShowProfile().subscribe(flow::showProfile);
    }

    @NonNull
    private Subscription handleFirstPage(@NonNull final FeedViewContract view) {
        // The loaded page itself is ignored here, because handleFeed receives content from
        // feedObservable.
        return wrapNetworkObservable(service.firstPage()).subscribe(RxUtils.emptyAction(), error -> {
            if (!isAuthenticationError(error)) {
                // An HTTP error whose content is gone shows the empty state with its status code.
                // Any other non-authentication error, HTTP or not, falls through to the
                // no-connection message.
                if (isHttpException(error)) {
                    HttpException httpException = getHttpException(error);
                    int responseCode = httpException.code();
                    if (hasContentGone(httpException)) {
                        view.showEmpty(responseCode);
                        return;
                    }
                }
                view.showNoConnection();
            }
        });
    }

    @NonNull
    private Subscription onPostingUpdate(@NonNull final FeedViewContract view) {
        // Each emitted list of pending upload ids becomes one list of (id, thumbnail) pairs. An
        // empty id list produces an empty list, which setPosting receives as well.
        return uploadService.pendingUploadsObservable()
                .flatMap(listOfIds -> Observable.from(listOfIds)
                        .map(id -> Pair.create(id, uploadService.thumbImage(id)))
                        .toList())
                .observeOn(scheduler.ui())
                .subscribe(view::setPosting);
    }

    @NonNull
    private Subscription onUploadComplete(@NonNull final FeedViewContract view) {
        // Each completed upload reloads the first page, and switchMap drops an older reload still
        // running. retry resubscribes to yublUploadComplete after a failure, so later uploads
        // still trigger reloads.
        return uploadService.yublUploadComplete()
                .switchMap(feedMessage -> wrapNetworkObservable(service.firstPage()))
                .doOnError(throwable -> {
                    // Do nothing
                })
                .retry()
                .subscribe(RxUtils.emptyAction(), handleError(view));
    }

    @NonNull
    private Subscription handleFeed(@NonNull final FeedViewContract view) {
        // Null responses are skipped. enableBefore follows the cursor's hasBefore flag.
        return service.feedObservable()
                .filter(feedResponse -> feedResponse != null)
                .observeOn(scheduler.ui())
                .doOnNext(feedResponse -> view.enableBefore(feedResponse.cursor().hasBefore()))
                .map(feedResponse -> feedResponse.yubls())
                .switchMap(yubls -> pendingDeleteId
                        .flatMap(id -> Observable.from(yubls)
                                .filter(yubl -> !yubl.id().equals(id))
                                .toList()))
                .subscribe(view::setYubls, handleError(view));
    }

    @NonNull
    private Action1<Throwable> handleError(@NonNull final FeedViewContract view) {
        return throwable -> handleError(view, throwable);
    }

    /**
     * Authentication errors are ignored. Connection errors show the no-connection state, and
     * anything else shows a generic error message.
     */
    private void handleError(@NonNull FeedViewContract view, @NonNull Throwable throwable) {
        if (!isAuthenticationError(throwable)) {
            if (isConnectionError(throwable)) {
                view.showNoConnection();
            } else {
                view.showError(R.string.error_unknown_error_occurred);
            }
        }
    }

    @NonNull
    private Subscription onSwipeToRefresh() {
        final FeedViewContract view = getView();

        // Pull-to-refresh values decide the direction, while retry always maps to true. Each pull
        // is logged with the channel and 0.
        return Observable.merge(
                view.onPullToRefresh()
                        .doOnNext(ignore -> analytics.feedRefreshed(channel, 0)),
                view.onRetry()
                        .map(ignore -> true))
                .switchMap(isAfter -> {
                    final Observable<?> observable;
                    // true reloads the first page and clears this channel's cached state once the
                    // page arrives. false requests the previous page.
                    if (isAfter) {
                        observable = service.firstPage()
                                .doOnNext(o -> feedStateCache.clear(channel));
                    } else {
                        observable = service.previousPage();
                    }
                    // switchMap cancels an unfinished load when a newer refresh or retry arrives.
                    // retry keeps the gesture streams subscribed after a failure has been shown.
                    return wrapNetworkObservable(observable);
                })
                .doOnError(handleError(view))
                .retry()
                .subscribe(RxUtils.emptyAction(), handleError(view));
    }

    @NonNull
    private Subscription onFindPeople(@NonNull final FeedViewContract view) {
        return view.onFindPeople().subscribe(ignore -> flow.findPeople());
    }

    @NonNull
    private <T> Observable<T> wrapNetworkObservable(@NonNull final Observable<T> networkRequestObservable) {
        final FeedViewContract view = getView();
        return networkRequestObservable
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .doOnSubscribe(() -> view.showLoading(true))
                .doOnNext(o -> view.showLoading(false))
                .doOnError(error -> {
                    if (!isAuthenticationError(error)) {
                        view.showLoading(false);
                    }
                });
    }
}

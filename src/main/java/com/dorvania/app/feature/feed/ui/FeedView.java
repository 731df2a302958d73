/*
 * Shows a scrollable feed of Yubls inside a swipe-to-refresh layout and turns user actions into
 * observables for the presenter. ButterKnife binds the views in onFinishInflate, and then the
 * subclass-supplied createSubcomponent runs before the injected adapter and other fields are first
 * read. Attaching to the window ties the presenter to the activity lifecycle: a RESUME event binds
 * the view if it is not bound, and a DESTROY event or detaching unbinds it. Refresh requests come
 * from two sources, a pull gesture or scrolling near the bottom, and both are merged into one
 * Boolean stream. Each new list of Yubls also starts video prefetching, and each Yubl is
 * prefetched at most once for the life of the view.
 */
package com.dorvania.app.feature.feed.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.support.design.widget.RxSnackbar;
import com.jakewharton.rxbinding.view.RxView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.dorvania.app.HomeTabNotifier;
import com.dorvania.app.feature.feed.FeedStateCache;
import com.dorvania.app.feature.video.VideoProvider;
import com.dorvania.app.feature.yubl.api.YublElementApi;
import com.dorvania.app.feature.yubl.api.websocket.YublWebSocket;
import com.dorvania.app.feature.yubl.ui.YublPresenter;
import com.dorvania.app.feature.yubl.ui.YublRecyclerView;
import com.dorvania.app.feature.yubl.ui.YublViewNavigation;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.rx.RxActivityPermissions;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.rx.RxSwipyRefreshLayout;
import com.dorvania.app.toolbox.UploadService;
import com.dorvania.app.user.UserSettings;
import com.dorvania.app.utils.Logger;
import com.dorvania.app.utils.ViewUtils;
import com.dorvania.app.views.yubl.YublElementFactory;
import com.dorvania.app.views.yubl.model.VideoElement;
import com.dorvania.app.views.yubl.model.Yubl;
import com.dorvania.yubl.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.subjects.AsyncSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * Base implementation for the Feed.
 */
public abstract class FeedView extends FrameLayout implements FeedViewContract {
    private static final String TAG = "FeedView";

    /**
     * The auto-load fires when no more than this many items sit below the last visible row.
     */
    private static final int ITEMS_FROM_BOTTOM_BEFORE_AUTO_LOAD = 5;

    @BindDrawable(R.drawable.public_feed_item_divider)
    Drawable divider;

    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyRefreshLayout;

    @BindView(R.id.container_feed_not_following)
    @Nullable
    View notFollowingContainer;

    @BindView(R.id.button_find_people)
    @Nullable
    Button findPeopleButton;

    @BindView(R.id.recyclerview_public_feed)
    YublRecyclerView recyclerView;

    @BindView(R.id.empty_state_tap_to_retry)
    TextView emptyStateTapToRetry;

    @BindView(R.id.empty_state_container)
    View emptyStateContainer;

    @BindView(R.id.empty_state_image)
    ImageView emptyStateImage;

    @BindView(R.id.empty_state_title)
    TextView emptyStateTitle;

    @BindView(R.id.empty_state_subtitle)
    TextView emptyStateSubTitle;

    @Inject
    Observable<ActivityLifecycleEvent> activityLifecycleObservable;

    @Inject
    FeedPresenter presenter;

    @Inject
    FeedAdapter adapter;

    @Inject
    Logger logger;

    @Inject
    RxActivityPermissions permissions;

    @Inject
    RxScheduler scheduler;

    @Inject
    UserSettings userSettings;

    @Inject
    FeedStateCache feedStateCache;

    @Inject
    UploadService uploadService;

    @Inject
    YublElementApi yublElementApi;

    @Inject
    YublViewNavigation yublViewNavigation;

    @Inject
    YublElementFactory yublElementFactory;

    @Inject
    Provider<YublPresenter> yublPresenterProvider;

    @Inject
    HomeTabNotifier tabNotifier;

    @Inject
    ReactiveLocationProvider reactiveLocationProvider;

    @Inject
    YublWebSocket yublWebSocket;

    @Inject
    VideoProvider videoProvider;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Holds the Yubls whose videos have already been requested, matched with equals, so later
     * setYubls calls skip them; entries are never removed.
     */
    private final List<Yubl> prefetchVideosProcessedYubls = new ArrayList<>();

    /**
     * Carries a load-from-bottom event from the scroll listener into onPullToRefresh; it is null
     * in edit mode, where neither of them is set up.
     */
    private final PublishSubject<Void> loadFromBottomPublishSubject;

    /**
     * Injector for subcomponents.
     */
    public interface Injector {
        void inject(final FeedView feedView);
    }

    public FeedView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            loadFromBottomPublishSubject = null;
        } else {
            loadFromBottomPublishSubject = PublishSubject.create();
        }
    }

    // feed view methods

    @Override
    public void showLoading(final boolean show) {
        // Posting runs the change from the view's message queue on the UI thread, after the
        // current work has finished.
        post(() -> swipyRefreshLayout.setRefreshing(show));
    }

    @Override
    public void showError(@NonNull final String error) {
        // A snackbar is shown only over existing content; when the list is empty the error is only
        // logged and the current empty state stays as it is.
        if (adapter.getItemCount() > 0) {
            Snackbar.make(this, error, Snackbar.LENGTH_LONG).show();
        }
        logger.error(TAG, error);
    }

    @Override
    public void showError(@StringRes final int error) {
        if (adapter.getItemCount() > 0) {
            Snackbar.make(this, error, Snackbar.LENGTH_LONG).show();
        }
        logger.error(TAG, "Error - " + error);
    }

    @Override
    public void showNoConnection() {
        if (adapter.getItemCount() > 0) {
            Snackbar.make(this, R.string.snackbar_no_internet_connection,
                Snackbar.LENGTH_LONG).show();
        } else {
            // Without content, the list is swapped for the empty-state panel, showing the
            // welcome-back image and a message that each subclass supplies.
            recyclerView.setVisibility(INVISIBLE);
            emptyStateContainer.setVisibility(VISIBLE);

            emptyStateSubTitle.setVisibility(GONE);
            emptyStateImage.setVisibility(VISIBLE);
            emptyStateImage.setImageResource(R.drawable.as_recents_emptystate_welcomeback);
            emptyStateTitle.setText(getNoConnectionMessage());
        }
    }

    @Override
    public void showEmpty(final int code) {
        // The code argument is not read, so every code produces the same not-found title and
        // subtitle.
        recyclerView.setVisibility(INVISIBLE);
        emptyStateContainer.setVisibility(VISIBLE);

        emptyStateImage.setVisibility(GONE);
        emptyStateTitle.setText(R.string.post_empty_text_post_not_found_title);
        emptyStateSubTitle.setText(R.string.post_empty_text_post_not_found_subtitle);
        emptyStateSubTitle.setVisibility(VISIBLE);
    }

    @Override
    public void setYubls(@NonNull final List<Yubl> data) {
        emptyStateContainer.setVisibility(GONE);

        // An empty list shows the not-following panel only in layouts that have one, and then the
        // adapter keeps its previous items; other layouts pass the empty list to the adapter.
        if (data.size() == 0 && notFollowingContainer != null) {
            notFollowingContainer.setVisibility(VISIBLE);
            recyclerView.setVisibility(INVISIBLE);
        } else {
            if (notFollowingContainer != null) {
                notFollowingContainer.setVisibility(GONE);
            }
            recyclerView.setVisibility(VISIBLE);
            adapter.setYubls(data);
        }

        // Prefetching runs whichever branch was taken, including for an empty list.
        prefetchVideos(data);
    }

    @NonNull
    @Override
    public Observable<Boolean> onPullToRefresh() {
        final Observable<Boolean> directionMapObservable =
            loadFromBottomPublishSubject.map(value -> Boolean.FALSE);

        // Both sources are merged as Serializable because one emits SwipyRefreshLayoutDirection
        // and the other emits Boolean. Only TOP maps to true, so a bottom pull and the
        // Boolean.FALSE from auto-load both yield false. A top pull yields true.
        return Observable.<Serializable>merge(RxSwipyRefreshLayout.refreshes(swipyRefreshLayout),
                directionMapObservable)
            .map(swipyRefreshLayoutDirection ->
                swipyRefreshLayoutDirection
                    == SwipyRefreshLayoutDirection.TOP
            );
    }

    @NonNull
    @Override
    public Observable<String> onShowProfile() {
        return adapter.showProfileObservable();
    }

    @NonNull
    @Override
    public Observable<String> onFollowUser() {
        return adapter.followUserObservable();
    }

    @NonNull
    @Override
    public Observable<String> onUnfollowUser() {
        return adapter.unfollowUserObservable();
    }

    @NonNull
    @Override
    public Observable<Yubl> onShareYubl() {
        return adapter.shareYublObservable();
    }

    @NonNull
    @Override
    public Observable<Yubl> onReportYubl() {
        return adapter.reportYublObservable();
    }

    @NonNull
    @Override
    public Observable<Yubl> onDeleteYubl() {
        return adapter.deleteYublObservable();
    }

    @NonNull
    @Override
    public Observable<Pair<Yubl, Boolean>> onStarYubl() {
        return adapter.starYublObservable();
    }

    @NonNull
    @Override
    public Observable<?> onRetry() {
        return RxView.clicks(emptyStateTapToRetry);
    }

    @NonNull
    @Override
    public Observable<Yubl> onShowShares() {
        return adapter.showSharesObservable();
    }

    @NonNull
    @Override
    public Observable<?> onFindPeople() {
        // Layouts without the find-people button get an empty observable that completes at once
        // and never emits a click.
        return findPeopleButton != null
            ? RxView.clicks(findPeopleButton)
            : Observable.empty();
    }

    @Override
    @NonNull
    public Observable<Void> confirmReportYubl() {
        // An AsyncSubject emits only its last value, and only once it completes. So Report sends a
        // single null and then completes, while Cancel or a plain dismiss completes with no item.
        // The Report tap dismisses the dialog too, and that second onCompleted is ignored because
        // the subject has already completed.
        final AsyncSubject<Void> asyncSubject = AsyncSubject.<Void>create();
        // The dialog appears when this method is called, not when the result is subscribed to.
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
            .setTitle(R.string.public_feed_report_this_yubl)
            .setMessage(R.string.public_feed_report_yubl_confirmation)
            .setPositiveButton(R.string.feed_item_menu_report, (dialog, which) -> {
                asyncSubject.onNext(null);
                asyncSubject.onCompleted();
            })
            .setNegativeButton(R.string.public_feed_cancel, (dialog, which) ->
                asyncSubject.onCompleted())
            .setOnDismissListener(dialog ->
                asyncSubject.onCompleted())
            .show();

        // Unsubscribing before the user answers also closes the dialog.
        return asyncSubject.doOnUnsubscribe(alertDialog::dismiss);
    }

    @Override
    @NonNull
    public Observable<Boolean> confirmDeleteYubl() {
        // The undo action has an empty listener because tapping it is detected through the dismiss
        // event below.
        Snackbar snackbarConfirmDeleted = Snackbar.make(this, R.string.yubl_deleted,
            Snackbar.LENGTH_LONG)
            .setAction(R.string.undo, v -> {
            });

        snackbarConfirmDeleted.show();

        // Emits a single value: false if the snackbar was closed by its undo action, true for any
        // other dismissal, such as a timeout or a swipe.
        return RxSnackbar.dismisses(snackbarConfirmDeleted)
            .map(event -> {
                return event != Snackbar.Callback.DISMISS_EVENT_ACTION;
            })
            .first();
    }

    @Override
    public void enableBefore(final boolean enabled) {
        // Besides setting the allowed pull directions, this choice turns the scroll auto-load on
        // or off, because that listener only fires when the direction is BOTH.
        swipyRefreshLayout.setDirection(enabled
            ? SwipyRefreshLayoutDirection.BOTH
            : SwipyRefreshLayoutDirection.TOP);
    }

    @Override
    public void showYublReported() {
        Toast.makeText(getContext(), R.string.public_yubl_reported_body, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showYublDeleted() {
    }

    @Override
    public void setPosting(@NonNull List<Pair<String, String>> postingItems) {
        adapter.setPosting(postingItems);
    }

    @Override
    public void stop() {
        recyclerView.stop();
    }

    @Override
    public void play() {
        recyclerView.play();
    }

    @Override
    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding happens before the edit-mode check so that the layout preview still gets its
        // views.
        ButterKnife.bind(this);

        // early return for EditMode
        if (isInEditMode()) {
            return;
        }

        final Drawable emptyRetakeIcon = ViewUtils.tintDrawable(getContext(),
            R.drawable.as_siup_ca_retake,
            ContextCompat.getColor(getContext(), R.color.copy));

        emptyStateTapToRetry.setCompoundDrawablesWithIntrinsicBounds(emptyRetakeIcon, null, null,
            null);

        // The injected fields, the adapter included, are first read below this call, so they must
        // be set by the time it returns.
        createSubcomponent(getContext(), recyclerView.visiblePositions());

        // The refresh trigger distance depends on the view height, which is only known after the
        // first layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // only needed once, as soon as the height is known
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int swipeRefreshTrigger = ViewUtils.getSwipeToRefreshDistanceToSync(getContext(),
                    getHeight());

                swipyRefreshLayout.setDistanceToTriggerSync(swipeRefreshTrigger);
                swipyRefreshLayout.setColorSchemeResources(R.color.yubl_red);
            }
        });
        // by default allow refresh
        swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);

        recyclerView.setAdapter(adapter);

        final LinearLayoutManager linearLayoutManager =
            (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Holds the adapter count at the last auto-load, starting at 0, so only one load
                // fires per list size and an empty adapter never fires.
                int itemCount;

                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx,
                                       final int dy) {
                    // we scrolled down
                    if (swipyRefreshLayout.getDirection()
                            == SwipyRefreshLayoutDirection.BOTH && dy > 0) {
                        final int adapterItemCount = adapter.getItemCount();


                        // Example: 30 items with item 24 the last visible gives 30 - 1 - 24 = 5,
                        // which is within the threshold, so a load fires and itemCount becomes 30.
                        // More scrolling fires nothing until the adapter count changes.
                        if ((itemCount != adapterItemCount)
                            && (adapterItemCount - 1
                            - linearLayoutManager.findLastVisibleItemPosition()
                            <= ITEMS_FROM_BOTTOM_BEFORE_AUTO_LOAD)) {
                            itemCount = adapterItemCount;

                            loadFromBottomPublishSubject.onNext(null);
                        }
                    }
                }
            }
        );
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // In edit mode the injected fields are never populated, so the lifecycle wiring is
        // skipped.
        if (isInEditMode()) {
            return;
        }

        // this lifecycle observable takes care of the presenter lifecycle
        subscriptions.add(activityLifecycleObservable
            .doOnUnsubscribe(() -> presenter.dropView())
            .subscribe(action -> {
                switch (action) {
                    case RESUME:
                        // Repeated RESUME events would otherwise bind the view to the presenter
                        // more than once.
                        if (!presenter.isBoundToView()) {
                            presenter.takeView(this);
                        }
                        break;
                    case DESTROY:
                        presenter.dropView();
                        break;
                    default:
                        break;
                }
            }));
    }

    @Override
    protected void onDetachedFromWindow() {
        // clear unsubscribes but keeps the CompositeSubscription usable, so reattaching can add
        // the lifecycle subscription again.
        subscriptions.clear();

        super.onDetachedFromWindow();
    }

    private void prefetchVideos(@NonNull final List<Yubl> data) {
        // Each new Yubl is recorded in the processed list as it passes. Its elements of type
        // "video" are cast to VideoElement, and each asset URL is passed to the video provider.
        // This subscription is not added to subscriptions, so detaching does not cancel it.
        Observable.from(data)
            .filter(yubl -> !prefetchVideosProcessedYubls.contains(yubl))
            .doOnNext(prefetchVideosProcessedYubls::add)
            .flatMap(yubl -> Observable.from(yubl.elements()))
            .filter(element -> element.elementType().equals("video"))
            .map(element -> ((VideoElement) element).assetUrl())
            .subscribe(
                assetUrl -> videoProvider.loadVideo(Uri.parse(assetUrl)),
                error -> logger.error(TAG, "Error prefetching videos " + error)
            );
    }

    /**
     * The string resource shown as the empty-state title when there is no connection and no
     * content.
     */
    @StringRes
    protected abstract int getNoConnectionMessage();

    /**
     * Receives the context and the recycler's visible-position stream during onFinishInflate,
     * before any of the injected fields is read.
     */
    protected abstract void createSubcomponent(@NonNull Context context,
                                               @NonNull Observable<Set<Integer>>
                                                       visiblePositions);
}

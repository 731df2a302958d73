/*
 * Shows a single post (a yubl) on its own screen, with pull-to-refresh, an options menu and empty
 * or offline states. Dependencies are injected in the constructor, and views are bound in
 * onFinishInflate, so they must exist before setYublId is called. setYublId hands the feed
 * presenter an anonymous FeedViewContract. Through it the presenter receives the user's clicks,
 * menu choices and confirmations as observables, and it pushes back loading, error, empty and data
 * callbacks. The yubl field is the state they share: setYubl fills it, and every click mapping
 * reads the current post from it. Attaching and detaching from the window bind and unbind the post
 * presenter and toggle the yubl presenter's visibility.
 */
package com.dorvania.app.feature.post.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding.view.RxView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.dorvania.app.dagger.ComponentFinder;
import com.dorvania.app.feature.feed.FeedStateCache;
import com.dorvania.app.feature.feed.ui.FeedListItem;
import com.dorvania.app.feature.feed.ui.FeedPresenter;
import com.dorvania.app.feature.feed.ui.FeedViewContract;
import com.dorvania.app.feature.post.Channel;
import com.dorvania.app.feature.post.ShowStarredBy;
import com.dorvania.app.feature.yubl.ui.YublPresenter;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.rx.RxSwipyRefreshLayout;
import com.dorvania.app.user.UserSettings;
import com.dorvania.app.utils.Logger;
import com.dorvania.app.utils.ViewUtils;
import com.dorvania.app.views.yubl.model.Profile;
import com.dorvania.app.views.yubl.model.Yubl;
import com.dorvania.yubl.R;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.subjects.AsyncSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class PostView extends LinearLayout implements PostViewContract {

    private static final String TAG = "PostView";

    @Inject
    Observable<ActivityLifecycleEvent> activityLifecycleObservable;

    @Inject
    @Channel
    String channel;

    @Inject
    PostPresenter presenter;

    @Inject
    FeedPresenter feedPresenter;

    @Inject
    FeedStateCache feedStateCache;

    @Inject
    UserSettings userSettings;

    @Inject
    Logger logger;

    @Inject
    @ShowStarredBy
    boolean showStarredBy;

    @Inject
    YublPresenter yublPresenter;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.swiperefreshlayout)
    SwipyRefreshLayout swipeRefreshLayout;

    @BindView(R.id.item_container)
    View itemContainer;

    @BindView(R.id.empty_state_container)
    View emptyContainer;

    @BindView(R.id.feed_item)
    FeedListItem feedListItem;

    @BindView(R.id.empty_state_image)
    ImageView emptyStateImage;

    @BindView(R.id.empty_state_title)
    TextView emptyStateTitle;

    @BindView(R.id.empty_state_subtitle)
    TextView emptyStateSubTitle;

    @BindView(R.id.empty_state_tap_to_retry)
    TextView emptyStateTapToRetry;

    /**
     * Emits once the presenter reports a successful delete; onDeleted exposes it read-only, and
     * showYublDeleted pushes a null item because only the signal matters.
     */
    final PublishSubject<?> yublDeletedPublishSubject = PublishSubject.create();

    /**
     * Null until the feed presenter delivers a post; the click handlers and error callbacks check
     * it to tell an empty screen from a shown post.
     */
    Yubl yubl;

    private final CompositeSubscription subscriptions =
            new CompositeSubscription();


    public PostView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Injection happens in the constructor so the injected presenters are already set when
        // onFinishInflate runs after inflation and calls yublPresenter.takeView.
        Injector injector = (Injector) ComponentFinder.findActivityComponent(getContext());
        injector.inject(this);
    }

    @NonNull
    @Override
    public Observable<?> onBackClicked() {
        return RxToolbar.navigationClicks(toolbar);
    }

    @NonNull
    @Override
    public Observable<?> onDeleted() {
        return yublDeletedPublishSubject.asObservable();
    }

    @Override
    public void setYublId(@Nullable String yublId) {
        // Hide the item until the yubl is loaded; without an id, show the empty state.
        if (yublId == null) {
            // Both branches hide the item container; the post only becomes visible later in
            // setYubl once the feed presenter delivers it.
            itemContainer.setVisibility(INVISIBLE);
            emptyContainer.setVisibility(VISIBLE);
        } else {
            itemContainer.setVisibility(INVISIBLE);
            initialiseFeedPresenter();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped in edit mode, so the layout preview does no presenter binding or lifecycle
        // subscription.
        if (!isInEditMode()) {
            // Bind presenter
            presenter.takeView(this);
            yublPresenter.setVisible(true);
            // subscribe to activity lifecycle changes
            subscriptions.add(activityLifecycleObservable
                    .doOnUnsubscribe(() -> {
                        presenter.dropView();
                    })
                    .subscribe(event -> {
                        switch (event) {
                            // Only PAUSE is handled: it saves the feed state cache; other
                            // lifecycle events are ignored.
                            case PAUSE:
                                feedStateCache.save();
                                break;
                        }
                    }));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unbind presenter
        presenter.dropView();
        yublPresenter.setVisible(false);
        subscriptions.clear();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Bind views
        ButterKnife.bind(this);

        // Tint the retry icon
        final Drawable drawable = ViewUtils.tintDrawable(getContext(), R.drawable.as_siup_ca_retake,
                ContextCompat.getColor(getContext(), R.color.copy));
        emptyStateTapToRetry.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        // The yubl presenter drives the view inside the list item, so it is attached here, as soon
        // as the item is bound, rather than on window attach.
        yublPresenter.takeView(feedListItem.yublView());

        itemContainer.setVisibility(INVISIBLE);

        // The height is zero until the first layout pass, so the trigger distance is computed in a
        // one-shot global layout listener.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run only once, not after every later
                // relayout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Set the swipe trigger distance from the view height
                //noinspection ResourceType
                final int distanceToTriggerSync = ViewUtils.getSwipeToRefreshDistanceToSync(getContext(), getHeight());
                swipeRefreshLayout.setDistanceToTriggerSync(distanceToTriggerSync);
                swipeRefreshLayout.setColorSchemeResources(R.color.yubl_red);
            }
        });
    }

    /**
     * Stores the post for the click mappings, swaps the empty state for the item, then feeds the
     * same post and channel to both the yubl presenter and the list item.
     */
    void setYubl(@NonNull Yubl yubl) {
        this.yubl = yubl;
        itemContainer.setVisibility(VISIBLE);
        emptyContainer.setVisibility(INVISIBLE);


        // Set data
        yublPresenter.setYubl(channel, yubl);
        feedListItem.setYubl(yubl, false, channel, showStarredBy);
    }

    /**
     * Wires the feed presenter to this view; called from setYublId only when an id is present, and
     * each call builds new menu subjects and a new contract.
     */
    private void initialiseFeedPresenter() {
        // Subjects for the post options menu
        final PublishSubject<Yubl> shareYublPublishSubject = PublishSubject.create();
        final PublishSubject<Yubl> reportYublPublishSubject = PublishSubject.create();
        final PublishSubject<Yubl> deleteYublPublishSubject = PublishSubject.create();

        {
            feedListItem.onOptionsClicked()
                    .filter(i -> yubl != null)
                    .map(i -> {
                        Profile creator = yubl.creator();
                        boolean isPublic = !creator.isPrivate();
                        // Delete is offered only when the post's creator id equals the signed-in
                        // user's id; report or share availability follows the creator's privacy
                        // flag.
                        boolean isDeletable = creator.id().equals(userSettings.userId());
                        return Pair.create(isPublic, isDeletable);
                    })
                    .flatMap(pair -> feedListItem.showOptionsMenu(pair.first, pair.second))
                    .subscribe(item -> {
                        switch (item.getItemId()) {
                            case R.id.menu_report:
                                reportYublPublishSubject.onNext(yubl);
                                break;
                            case R.id.menu_share:
                                shareYublPublishSubject.onNext(yubl);
                                break;
                            case R.id.menu_delete:
                                deleteYublPublishSubject.onNext(yubl);
                                break;
                        }
                    });
        }

        feedPresenter.takeView(new FeedViewContract() {
            @Override
            public void showLoading(boolean show) {
                // Posted to the view's message queue rather than applied directly, so the refresh
                // indicator changes on the UI thread after pending layout work.
                post(() -> swipeRefreshLayout.setRefreshing(show));
            }

            @Override
            public void showError(@NonNull String error) {
                // A snackbar appears only when a post is already shown; with nothing loaded, the
                // string error is only logged.
                if (yubl != null) {
                    Snackbar.make(PostView.this, error, Snackbar.LENGTH_LONG).show();
                }
                logger.error(TAG, error);
            }

            @Override
            public void showError(@StringRes int error) {
                if (yubl != null) {
                    Snackbar.make(PostView.this, error, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void enableBefore(boolean enable) {

            }

            @Override
            public void showNoConnection() {
                // With no post, the offline empty state and the tap-to-retry link replace the
                // item; with a post already shown, a snackbar is enough.
                if (yubl == null) {
                    // No connection and no posts
                    itemContainer.setVisibility(INVISIBLE);
                    emptyContainer.setVisibility(VISIBLE);
                    emptyStateTapToRetry.setVisibility(VISIBLE);

                    emptyStateImage.setImageResource(R.drawable.as_feed_emptystate_offline);
                    emptyStateTitle.setText(R.string.post_empty_text_no_connection_title);
                    emptyStateSubTitle.setText(R.string.post_empty_text_no_connection_subtitle);
                } else {
                    // No connection and existing posts
                    Snackbar.make(PostView.this, R.string.snackbar_no_internet_connection,
                            Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void showEmpty(int emptyId) {
                // Used as the not-found state: the emptyId argument is not read, and retry is
                // hidden since refetching will not help.
                itemContainer.setVisibility(INVISIBLE);
                emptyContainer.setVisibility(VISIBLE);
                emptyStateTapToRetry.setVisibility(GONE);

                emptyStateImage.setImageResource(R.drawable.as_pr_emptystate_postnotfound);
                emptyStateTitle.setText(R.string.post_empty_text_post_not_found_title);
                emptyStateSubTitle.setText(R.string.post_empty_text_post_not_found_subtitle);
            }

            @Override
            public void setPosting(List<Pair<String,String>> posting) {
                // Unused
            }

            @Override
            public void setYubls(@NonNull List<Yubl> yubls) {
                // Only the first yubl is shown; an empty list leaves the current display
                // unchanged.
                if (!yubls.isEmpty()) {
                    setYubl(yubls.get(0));
                }
            }

            @NonNull
            @Override
            public Observable<Boolean> onPullToRefresh() {
                // Emits true for a pull from the top and false for any other direction, so the
                // presenter can tell a refresh from a load-more.
                return RxSwipyRefreshLayout.refreshes(swipeRefreshLayout)
                        .map(t -> t == SwipyRefreshLayoutDirection.TOP);
            }

            @NonNull
            @Override
            public Observable<String> onShowProfile() {
                // Clicks on either the creator name or the profile picture open the same profile,
                // identified by the current post's creator id.
                return Observable.merge(
                        feedListItem.onCreatorClicked(),
                        feedListItem.onProfileClicked()
                ).map(i -> yubl.creator().id());
            }

            @NonNull
            @Override
            public Observable<String> onFollowUser() {
                return feedListItem.onFollowClicked()
                        .map(i -> yubl.creator().id());
            }

            @NonNull
            @Override
            public Observable<String> onUnfollowUser() {
                return feedListItem.onUnfollowClicked()
                        .map(i -> yubl.creator().id());
            }

            @NonNull
            @Override
            public Observable<Yubl> onShareYubl() {
                return shareYublPublishSubject.asObservable();
            }

            @NonNull
            @Override
            public Observable<Yubl> onReportYubl() {
                return reportYublPublishSubject.asObservable();
            }

            @NonNull
            @Override
            public Observable<Yubl> onDeleteYubl() {
                return deleteYublPublishSubject.asObservable();
            }

            @NonNull
            @Override
            public Observable<Pair<Yubl, Boolean>> onStarYubl() {
                // Pairs the current post with the starred flag from the item; star toggles arrive
                // only while a post is loaded.
                return feedListItem.onStarYubl()
                        .filter(i -> yubl != null)
                        .map(i -> Pair.create(yubl, i));
            }

            @NonNull
            @Override
            public Observable<?> onRetry() {
                return RxView.clicks(emptyStateTapToRetry);
            }

            @NonNull
            @Override
            public Observable<?> onFindPeople() {
                // This screen has no find-people action, so the stream completes without emitting.
                return Observable.empty();
            }

            @NonNull
            @Override
            public Observable<Yubl> onShowShares() {
                // A tap on the total stars count asks the presenter to show who starred the
                // current post.
                return feedListItem.onTotalStarsClicked().map(i -> yubl);
            }

            @Override
            public void showYublReported() {
                Toast.makeText(getContext(), R.string.post_error_reported_yubl, Toast.LENGTH_LONG).show();
            }

            @Override
            public void showYublDeleted() {
                yublDeletedPublishSubject.onNext(null);
            }

            @Override
            public void play() {

            }

            @Override
            public void stop() {

            }

            @Override
            public void scrollToTop() {

            }

            @NonNull
            @Override
            public Observable<Void> confirmReportYubl() {
                // An AsyncSubject emits only its last value, and only on completion; a report is
                // confirmed by one null item, and cancel or dismiss completes it empty.
                AsyncSubject<Void> result = AsyncSubject.create();
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.post_dialog_report_title)
                        .setMessage(R.string.post_dialog_report_message)
                        .setPositiveButton(R.string.post_dialog_report_button_positive, (i, j) -> {
                            result.onNext(null);
                            result.onCompleted();
                        })
                        .setNegativeButton(R.string.post_dialog_report_button_negative, (i, j) -> {
                            result.onCompleted();
                        })
                        .setOnDismissListener(dialogInterface -> {
                            // Dismissal also fires after a button click, but by then the subject
                            // has completed, so this onCompleted is ignored.
                            result.onCompleted();
                        })
                        .show();
                // Unsubscribing before the user answers closes the dialog, so it does not outlive
                // the request.
                return result.doOnUnsubscribe(dialog::dismiss);
            }

            @NonNull
            @Override
            public Observable<Boolean> confirmDeleteYubl() {
                // Always resolves to exactly one Boolean: true only from the positive button,
                // false from the negative button or any dismissal.
                AsyncSubject<Boolean> result = AsyncSubject.create();
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.post_dialog_delete_title)
                        .setMessage(R.string.post_dialog_delete_message)
                        .setPositiveButton(R.string.post_dialog_delete_button_positive, (i, j) -> {
                            result.onNext(true);
                            result.onCompleted();
                        })
                        .setNegativeButton(R.string.post_dialog_delete_button_negative, (i, j) -> {
                            result.onNext(false);
                            result.onCompleted();
                        })
                        .setOnDismissListener(i -> {
                            // Once a button has already completed the subject, this later false is
                            // ignored, so dismissing after the positive click still yields true.
                            result.onNext(false);
                            result.onCompleted();
                        })
                        .show();

                return result.doOnUnsubscribe(dialog::dismiss);
            }
        });
    }

    /**
     * Implemented by the activity's component, which the constructor finds from the context and
     * casts to this type.
     */
    public interface Injector {
        void inject(PostView view);
    }
}

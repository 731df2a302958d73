/*
 * Shows a paged list of user relationships in a RecyclerView, swapping it for a full-screen empty
 * or error panel when needed, and hands every user action to a presenter as an RxJava stream. The
 * injected presenter is bound and unbound by activity lifecycle events while the view is attached
 * to a window. Page requests come from two sources merged into one stream: the pull gesture of the
 * refresh layout and scrolling near the end of the list. Both sources are gated by the enabled
 * flag that hasMore sets. Confirmation dialogs hand back an AsyncSubject that holds the user's
 * choice.
 */
package com.dorvania.app.feature.relations.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.dorvania.app.dagger.ComponentFinder;
import com.dorvania.app.feature.relations.api.UserRelationship;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.rx.RxSwipyRefreshLayout;
import com.dorvania.app.utils.ViewUtils;
import com.dorvania.yubl.R;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.subjects.AsyncSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class RelationsView extends FrameLayout implements RelationsViewContract {
    /**
     * The scroll listener requests another page once fewer than this many items remain below the
     * last visible one.
     */
    private static final int ITEMS_FROM_BOTTOM_BEFORE_AUTO_LOAD = 10;

    @Inject RelationsPresenter presenter;
    @Inject Observable<ActivityLifecycleEvent> activityLifecycleObservable;

    @BindView(R.id.recyclerview) RecyclerView recyclerView;
    @BindView(R.id.swipyrefreshlayout) SwipyRefreshLayout swipyRefreshLayout;

    @BindView(R.id.empty_state_container) View emptyContainer;
    @BindView(R.id.empty_state_image) ImageView emptyStateImage;
    @BindView(R.id.empty_state_title) TextView emptyStateTitle;
    @BindView(R.id.empty_state_subtitle) TextView emptyStateSubTitle;
    @BindView(R.id.empty_state_tap_to_retry) TextView emptyStateTapToRetry;
    @BindDrawable(R.drawable.relations_item_divider) Drawable divider;

    private final RelationsAdapter adapter;
    /**
     * Holds the lifecycle subscription made in onAttachedToWindow; it is cleared on detach and
     * stays reusable for the next attach.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Emits null each time scrolling nears the end of the list, and is merged into onPreviousPage.
     */
    private final PublishSubject<Void> loadFromBottomPublishSubject;

    /**
     * The activity component must implement this, because the constructor casts the found
     * component to it and a ClassCastException would follow otherwise.
     */
    public interface Injector {
        void inject(RelationsView view);
    }

    public RelationsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation must come before ButterKnife.bind, or the bound views and drawable would not
        // exist yet.
        inflate(context, R.layout.relations_view, this);
        ButterKnife.bind(this);

        final Drawable refreshDrawable = ViewUtils.tintDrawable(context,
                R.drawable.as_siup_ca_retake, ContextCompat.getColor(context, R.color.copy));
        emptyStateTapToRetry.setCompoundDrawablesWithIntrinsicBounds(refreshDrawable, null, null, null);

        // The view's height is only known after the first layout pass, and the trigger distance
        // depends on it; the listener removes itself so this runs once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final int distanceToTriggerSync = ViewUtils.getSwipeToRefreshDistanceToSync(getContext(),
                        getHeight());
                swipyRefreshLayout.setDistanceToTriggerSync(distanceToTriggerSync);
                swipyRefreshLayout.setColorSchemeResources(R.color.yubl_red);
            }
        });

        loadFromBottomPublishSubject = PublishSubject.create();

        adapter = new RelationsAdapter(context);
        // The presenter and the lifecycle observable stay null until this runs, and they are first
        // used in onAttachedToWindow.
        final Injector injector = (Injector) ComponentFinder.findActivityComponent(getContext());
        injector.inject(this);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The adapter size at the last auto-load trigger, starting at 0, so each new list size
            // can trigger only once.
            int itemCount;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // When hasMore(false) has disabled the refresh layout, scrolling never asks for
                // more.
                if (!swipyRefreshLayout.isEnabled()) {
                    return;
                }

                // Only downward scrolls count, so scrolling back up never fires a load.
                if (dy > 0) {
                    final int adapterItemCount = adapter.getItemCount();
                    if (itemCount != adapterItemCount) {
                        // With 50 items and last visible position 40, 49 - 40 = 9 < 10 triggers a
                        // load; at position 39 the gap is 10, which does not.
                        if (((adapterItemCount - 1) -
                                linearLayoutManager.findLastVisibleItemPosition())
                                < ITEMS_FROM_BOTTOM_BEFORE_AUTO_LOAD) {
                            itemCount = adapterItemCount; // remember the count so the same page isn't requested twice
                            loadFromBottomPublishSubject.onNext(null);
                        }
                    }
                }
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Dividers span the RecyclerView's full width, ignoring any padding.
                final int width = recyclerView.getWidth();
                int childCount = parent.getChildCount();
                // Walks the visible children only, drawing a divider directly below each one
                // except the last adapter item.
                while (--childCount >= 0) {
                    final View child = parent.getChildAt(childCount);
                    if (parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1) {
                        continue;
                    }
                    final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The divider starts below the child's bottom margin; a child ending at 300
                    // with margin 8 and a divider 2 high draws from 308 to 310.
                    final int top = child.getBottom() + lp.bottomMargin;
                    final int bottom = top + divider.getIntrinsicHeight();
                    divider.setBounds(0, top, width, bottom);
                    divider.draw(c);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // no divider below the last item
                int offset = position == parent.getAdapter().getItemCount() - 1
                        ? 0
                        : divider.getIntrinsicHeight();
                // Only the bottom edge is offset, by the divider's height, so rows get room
                // beneath them and nothing on the other sides.
                outRect.set(0, 0, 0, offset);
            }
        });
    }

    /**
     * When the image is hidden, the title is also pulled up with a negative keyline margin read
     * from resources.
     */
    public void setUsesEmptyStateImage(boolean usesEmptyStateImage) {
        final int visibility = usesEmptyStateImage
                ? VISIBLE
                : GONE;
        emptyStateImage.setVisibility(visibility);

        if (!usesEmptyStateImage) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) emptyStateTitle.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.keyline_negative_4);
        }
    }

    @Override
    public void setUserRelationships(@NonNull List<UserRelationship> userRelationships) {
        // New data always brings the list back and hides any full-screen error panel.
        adapter.setUserRelationships(userRelationships);
        recyclerView.setVisibility(VISIBLE);
        emptyContainer.setVisibility(GONE);
    }

    /**
     * This stream and the action streams after it are passed through unchanged from the adapter's
     * per-row events; all carry a string except unfollow, which carries the whole
     * UserRelationship.
     */
    @Override
    @NonNull
    public Observable<String> onShowProfile() {
        return adapter.onShowProfileStream();
    }

    @Override
    @NonNull
    public Observable<String> onFollowUser() {
        return adapter.onFollowUserStream();
    }

    @Override
    @NonNull
    public Observable<String> onCancelPendingFollowRequest() {
        return adapter.onCancelPendingFollowStream();
    }

    @Override
    @NonNull
    public Observable<UserRelationship> onUnfollowUser() {
        return adapter.onUnfollowUserStream();
    }

    @Override
    @NonNull
    public Observable<String> onRejectUser() {
        return adapter.onRejectUserStream();
    }

    @NonNull
    @Override
    public Observable<String> onAcceptUser() {
        return adapter.onAcceptUserStream();
    }

    @Override
    @NonNull
    public Observable<?> onPreviousPage() {
        // Emitted values carry no meaning (the scroll subject emits null), hence the wildcard
        // type; subscribers only react to each signal.
        return Observable.merge(RxSwipyRefreshLayout.refreshes(swipyRefreshLayout), loadFromBottomPublishSubject);
    }

    @Override
    @NonNull
    public Observable<?> onRetry() {
        // Taps are only possible while the full-screen panel shows the retry text, which
        // showContentNotFound hides.
        return RxView.clicks(emptyStateTapToRetry);
    }

    @Override
    @NonNull
    public Observable<Boolean> confirmUnfollow(@NonNull String name) {
        // AsyncSubject delivers only the last value, and only on completion, so a late subscriber
        // still gets the choice. A button tap emits and completes. The dismiss that follows
        // completes again, which is ignored. Dismissing without a button completes with no value.
        final AsyncSubject<Boolean> dialogResultSubject = AsyncSubject.create();
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(getContext().getString(R.string.relations_confirmunfollow_dialog_message_format, name))
                .setPositiveButton(R.string.relations_confirmunfollow_dialog_button_positive,
                        (dialogInterface, i) -> {
                            dialogResultSubject.onNext(true);
                            dialogResultSubject.onCompleted();
                        })
                .setNegativeButton(R.string.relations_confirmunfollow_dialog_button_negative,
                        (dialogInterface, i) -> {
                            dialogResultSubject.onNext(false);
                            dialogResultSubject.onCompleted();
                        })
                .setOnDismissListener(dialogInterface -> dialogResultSubject.onCompleted())
                .show();

        // Unsubscribing before the user answers closes the dialog rather than leaving it on
        // screen.
        return dialogResultSubject
                .doOnUnsubscribe(alertDialog::dismiss);
    }

    @NonNull
    @Override
    public Observable<Boolean> confirmCancelPending() {
        // Same one-shot dialog pattern as confirmUnfollow, with a fixed message.
        final AsyncSubject<Boolean> dialogResultSubject = AsyncSubject.create();
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.relations_confirmcancelpending_dialog_message)
                .setPositiveButton(R.string.relations_confirmcancelpending_dialog_button_positive,
                        (dialogInterface, i) -> {
                            dialogResultSubject.onNext(true);
                            dialogResultSubject.onCompleted();
                        })
                .setNegativeButton(R.string.relations_confirmcancelpending_dialog_button_negative,
                        (dialogInterface, i) -> {
                            dialogResultSubject.onNext(false);
                            dialogResultSubject.onCompleted();
                        })
                .setOnDismissListener(dialogInterface -> dialogResultSubject.onCompleted())
                .show();

        return dialogResultSubject
                .doOnUnsubscribe(alertDialog::dismiss);
    }

    @Override
    public void showNoConnection() {
        // If rows are already shown, a snackbar keeps them visible; otherwise the whole view
        // becomes the offline panel.
        if (adapter.getItemCount() > 0) {
            Snackbar.make(this, R.string.snackbar_no_internet_connection, Snackbar.LENGTH_LONG)
                    .show();
        } else {
            showFullScreenError(R.drawable.as_feed_emptystate_offline,
                    R.string.post_empty_text_no_connection_title,
                    R.string.post_empty_text_no_connection_subtitle);
        }
    }

    @Override
    public void showContentNotFound() {
        showFullScreenError(R.drawable.as_pr_emptystate_postnotfound,
                R.string.post_empty_text_post_not_found_title,
                R.string.post_empty_text_post_not_found_subtitle);
        // This must follow showFullScreenError, which always makes the retry text visible.
        emptyStateTapToRetry.setVisibility(GONE);
    }

    @Override
    public void showSomethingWentWrongError() {
        if (adapter.getItemCount() > 0) {
            Snackbar.make(this, R.string.error_unknown_error_occurred, Snackbar.LENGTH_LONG)
                    .show();
        } else {
            showFullScreenError(R.drawable.as_feed_emptystate_offline,
                    R.string.error_unknown_error_occurred,
                    0);
        }
    }

    @Override
    public void showLoading(boolean show) {
        swipyRefreshLayout.setRefreshing(show);
    }

    @Override
    public void hasMore(boolean hasMore) {
        // Disabling the refresh layout also stops the scroll listener's auto-load, since it checks
        // the same flag.
        swipyRefreshLayout.setEnabled(hasMore);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skips the lifecycle subscription in the layout editor preview.
        if (isInEditMode()) {
            return;
        }

        // RESUME binds the presenter unless it is already bound, and PAUSE unbinds it; other
        // events are ignored. Unsubscribing also drops the view, so clearing on detach unbinds it.
        final Subscription subscription = activityLifecycleObservable
                .doOnUnsubscribe(presenter::dropView)
                .subscribe(lifecycleEvent -> {
                    switch (lifecycleEvent) {
                        case RESUME:
                            if (!presenter.isBoundToView()) {
                                presenter.takeView(this);
                            }
                            break;
                        case PAUSE:
                            presenter.dropView();
                            break;
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clear unsubscribes, which runs the doOnUnsubscribe above; dropView is then called once
        // more directly.
        subscriptions.clear();
        presenter.dropView();
    }

    private void showFullScreenError(@DrawableRes int image, @StringRes int title, @StringRes int message) {
        // INVISIBLE rather than GONE keeps the list's layout space while the panel covers it.
        recyclerView.setVisibility(INVISIBLE);
        emptyContainer.setVisibility(VISIBLE);
        emptyStateTapToRetry.setVisibility(VISIBLE);

        emptyStateImage.setImageResource(image);
        emptyStateTitle.setText(title);
        if (message != 0) {
            emptyStateSubTitle.setText(message);
            emptyStateSubTitle.setVisibility(VISIBLE);
        } else {
            emptyStateSubTitle.setVisibility(GONE);
        }
    }
}

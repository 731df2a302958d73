/*
 * Feeds a RecyclerView with two kinds of rows: pending postings first, then yubls, each held in a
 * list that setPosting or setYubls replaces wholesale. Each yubl row owns a presenter whose
 * visibility comes from a shared stream of visible positions, gated on the activity being resumed.
 * Clicks in yubl rows become profile, follow, share, report, delete and star events. These are
 * pushed into adapter-wide subjects that callers read through the observable accessors. Posting
 * rows only show a thumbnail, an enabled progress bar and, on the last posting, a divider.
 */
package com.dorvania.app.feature.feed.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dorvania.app.feature.yubl.ui.YublPresenter;
import com.dorvania.app.feature.yubl.ui.YublRecyclerView;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.user.UserSettings;
import com.dorvania.app.views.recycler.RecyclePool;
import com.dorvania.app.views.yubl.YublView;
import com.dorvania.app.views.yubl.model.Profile;
import com.dorvania.app.views.yubl.model.Yubl;
import com.dorvania.yubl.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Provider;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions below posting.size() are TYPE_POSTING; all later positions are TYPE_YUBL.
     */
    private static final int TYPE_POSTING = 0;
    private static final int TYPE_YUBL = 1;

    private final Context context;
    private final List<Yubl> yubls = new ArrayList<Yubl>();
    /**
     * The second element of each pair is the thumbnail URL loaded in PostingViewHolder.bindTo; the
     * whole pair's hashCode serves as the row's stable id.
     */
    private final List<Pair<String, String>> posting = new ArrayList<Pair<String, String>>();
    private final String channel;
    private final boolean showFollow;
    private final Provider<YublPresenter> yublPresenterProvider;
    private final Observable<Set<Integer>> visibleYublPositions;
    private final RecyclePool recyclePool;
    private final Observable<ActivityLifecycleEvent> activityLifecycleEventObservable;
    private final UserSettings userSettings;
    /**
     * A PublishSubject delivers only to subscribers present when it emits, so clicks made before a
     * caller subscribes are lost; every subject is exposed read-only through asObservable.
     */
    private final PublishSubject<String> showProfilePublishSubject = PublishSubject.create();
    private final PublishSubject<String> followUserPublishSubject = PublishSubject.create();
    private final PublishSubject<String> unfollowUserPublishSubject = PublishSubject.create();
    private final PublishSubject<Yubl> shareYublPublishSubject = PublishSubject.create();
    private final PublishSubject<Yubl> reportYublPublishSubject = PublishSubject.create();
    private final PublishSubject<Yubl> deleteYublPublishSubject = PublishSubject.create();
    private final PublishSubject<Yubl> showSharesPublishSubject = PublishSubject.create();
    private final PublishSubject<Pair<Yubl, Boolean>> starYublPublishSubject = PublishSubject.create();

    public FeedAdapter(@NonNull Context context, @NonNull String channel, boolean showFollow,
                       @NonNull Provider<YublPresenter> yublPresenterProvider,
                       @NonNull Observable<Set<Integer>> visibleYublPositions,
                       @NonNull Observable<ActivityLifecycleEvent> activityLifecycleEventObservable,
                       @NonNull UserSettings userSettings,
                       @NonNull RecyclePool recyclePool) {
        this.context = context;
        this.channel = channel;
        this.showFollow = showFollow;
        this.yublPresenterProvider = yublPresenterProvider;
        this.userSettings = userSettings;
        // combineLatest emits nothing until both sources have emitted, then pairs their newest
        // values. When the latest lifecycle event is, for example, PAUSE, the set becomes empty,
        // so every row's presenter is told it is hidden. distinctUntilChanged drops sets equal to
        // the previous one.
        this.visibleYublPositions = Observable.combineLatest(visibleYublPositions, activityLifecycleEventObservable,
                new Func2<Set<Integer>, ActivityLifecycleEvent, Set<Integer>>() {
                    @Override
                    public Set<Integer> call(Set<Integer> integers, ActivityLifecycleEvent activityLifecycleEvent) {
                        return activityLifecycleEvent == ActivityLifecycleEvent.RESUME ? integers : Collections.<Integer>emptySet();
                    }
                }).distinctUntilChanged();
        this.activityLifecycleEventObservable = activityLifecycleEventObservable;
        this.recyclePool = recyclePool;
        // With stable ids, getItemId must return the same id for the same item whenever positions
        // shift.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_POSTING)
            return new PostingViewHolder(LayoutInflater.from(context).inflate(R.layout.feed_posting_item_view, parent, false));

        return new YublViewHolder(LayoutInflater.from(context).inflate(R.layout.feed_list_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Yubl rows are indexed after subtracting the posting count: with 2 postings, adapter
        // position 3 binds yubls.get(1). The divider flag is true only for the last posting row.
        if (holder instanceof PostingViewHolder) {
            ((PostingViewHolder) holder).bindTo(posting.get(position), position == posting.size() - 1);
        } else {
            ((YublViewHolder) holder).bindToPosition(position - posting.size());
        }
    }

    @Override
    public long getItemId(int position) {
        // Posting rows use the pair's hashCode and yubl rows the hashCode of the yubl id, so an id
        // follows its item rather than its position.
        if (getItemViewType(position) == TYPE_POSTING)
            return posting.get(position).hashCode();

        return yubls.get(position - posting.size()).id().hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < posting.size())
            return TYPE_POSTING;

        return TYPE_YUBL;
    }

    @Override
    public int getItemCount() {
        return yubls.size() + posting.size();
    }

    public Observable<Yubl> showSharesObservable() {
        return showSharesPublishSubject.asObservable();
    }

    @NonNull
    public Observable<String> followUserObservable() {
        return followUserPublishSubject.asObservable();
    }

    @NonNull
    public Observable<String> unfollowUserObservable() {
        return unfollowUserPublishSubject.asObservable();
    }

    /**
     * A holder keeps one presenter for its whole lifetime and reuses it across binds, swapping the
     * yubl only when the bound id changes.
     */
    class YublViewHolder extends RecyclerView.ViewHolder implements YublRecyclerView.HasYublView {
        private final FeedListItem feedListItem;
        private final YublPresenter presenter;
        private final Subscription subscription;
        /**
         * Holds the yubl-list index this holder shows. It starts at -1, so an unbound holder reads
         * as not visible unless the set contains -1.
         */
        private final BehaviorSubject<Integer> positionBehaviorSubject = BehaviorSubject.create(-1);

        private Yubl yubl;

        YublViewHolder(@NonNull View itemView) {
            super(itemView);

            this.feedListItem = (FeedListItem) itemView;
            this.presenter = yublPresenterProvider.get();

            // Visibility is membership of this holder's yubl index, not its adapter position, in
            // the gated set. distinctUntilChanged keeps setVisible from being called twice with
            // the same value.
            Observable<Boolean> visibleObservable = Observable.combineLatest(visibleYublPositions, positionBehaviorSubject, new Func2<Set<Integer>, Integer, Boolean>() {
                @Override
                public Boolean call(Set<Integer> positions, Integer myPosition) {
                    return positions.contains(myPosition);
                }
            }).distinctUntilChanged();

            this.subscription = visibleObservable.subscribe(presenter::setVisible);
        }

        @NonNull
        @Override
        public YublView getYublView() {
            return feedListItem.yublView();
        }

        void bindToPosition(int position) {
            Yubl bindToYubl = yubls.get(position);

            // The index is pushed before the id check, so visibility follows the row even when the
            // same yubl is rebound at a new index.
            positionBehaviorSubject.onNext(position);

            // On the first bind or a new yubl id, the presenter is reattached: dropView runs
            // before setYubl and takeView, so the link to the old view is cut before the new yubl
            // is shown.
            if (yubl == null || !yubl.id().equals(bindToYubl.id())) {
                this.yubl = bindToYubl;
                presenter.dropView();
                presenter.setYubl(channel, bindToYubl);
                presenter.takeView(feedListItem.yublView());
                feedListItem.setYubl(bindToYubl, showFollow, channel);

                // The click lambdas read the yubl field at click time, so they report whichever
                // yubl is bound when the click happens.
                Observable<String> profileIdObservable = Observable.merge(feedListItem.onCreatorClicked(), feedListItem.onProfileClicked(), feedListItem.onProfileNameClicked())
                        .map(o -> yubl.creator().id());
                profileIdObservable.subscribe(showProfilePublishSubject::onNext);

                Observable<String> followIdObservable = feedListItem.onFollowClicked()
                        .map(o -> yubl.creator().id());
                followIdObservable.subscribe(followUserPublishSubject::onNext);

                Observable<String> unfollowIdObservable = feedListItem.onUnfollowClicked()
                        .map(o -> yubl.creator().id());
                unfollowIdObservable.subscribe(unfollowUserPublishSubject::onNext);

                // Clicks on a yubl whose sharedBy profile is null are dropped before the profile
                // id is taken.
                Observable<String> starredByProfileIdObservable = feedListItem.onStarredByClicked()
                        .map(o -> yubl.sharedBy())
                        .filter(profile -> profile != null)
                        .map(profile -> profile.id());
                starredByProfileIdObservable.subscribe(showProfilePublishSubject::onNext);

                // A share count of zero drops the click, so the share list opens only for yubls
                // with at least one share.
                Observable<Yubl> showSharedBySubject = feedListItem.onTotalStarsClicked()
                        .map(aVoid -> yubl)
                        .filter(yubl -> yubl.shareCount() > 0);
                showSharedBySubject.subscribe(showSharesPublishSubject::onNext);

                // These flags are computed once per new yubl. Sharing is offered only for a
                // non-private creator, and deleting only when the creator id equals
                // userSettings.userId().
                Profile creator = yubl.creator();
                boolean isShareable = !creator.isPrivate();
                boolean isDeletable = creator.id().equals(userSettings.userId());

                feedListItem.onOptionsClicked()
                        .flatMap(aVoid -> feedListItem.showOptionsMenu(isShareable, isDeletable))
                        .subscribe(handlePopupMenu());

                // Each checked value is paired with the yubl bound at click time; the null filter
                // drops stars while no yubl is set.
                Observable<Pair<Yubl, Boolean>> starYublObservable = feedListItem.onStarYubl()
                        .filter(unused -> yubl != null)
                        .map(checked -> Pair.create(yubl, checked));
                starYublObservable.subscribe(starYublPublishSubject::onNext);
            } else {
                // The id is the same, so the presenter and click streams stay as they are and only
                // the displayed data is refreshed from the new instance.
                this.yubl = bindToYubl;
                feedListItem.setYubl(bindToYubl, showFollow, channel);
            }
        }

        @NonNull
        private Action1<MenuItem> handlePopupMenu() {
            return menuItem -> {
                switch (menuItem.getItemId()) {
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
            };
        }
    }

    class PostingViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imagebutton_cancel)
        ImageButton cancelImageButton;
        @BindView(R.id.imagebutton_retry)
        ImageButton retryImageButton;
        @BindView(R.id.imageview_thumb)
        ImageView thumbImage;
        @BindView(R.id.textview_status)
        TextView statusText;
        @BindView(R.id.progressbar)
        SmoothProgressBar progressBar;
        @BindView(R.id.divider)
        View divider;

        public PostingViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through this holder's ViewBinding; bindTo depends on them
            // being set.
            ButterKnife.bind(this, itemView);
        }

        /**
         * The divider uses GONE rather than INVISIBLE, so it takes no space on rows other than the
         * last posting.
         */
        void bindTo(@NonNull Pair<String, String> yublIdAndThumbUrl, boolean showDivider) {
            Glide.with(context)
                    .load(yublIdAndThumbUrl.second)
                    .into(thumbImage);

            progressBar.setEnabled(true);
            divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The given list's elements are copied into the adapter's own list, so later changes to the
     * caller's list have no effect until it is passed here again.
     */
    void setYubls(@NonNull List<Yubl> yubls) {
        this.yubls.clear();
        this.yubls.addAll(yubls);
        notifyDataSetChanged();
    }

    /**
     * A new posting count shifts every yubl's adapter position, which the full
     * notifyDataSetChanged covers.
     */
    void setPosting(@NonNull List<Pair<String, String>> posting) {
        this.posting.clear();
        this.posting.addAll(posting);
        notifyDataSetChanged();
    }

    @NonNull
    Observable<Yubl> reportYublObservable() {
        return reportYublPublishSubject.asObservable();
    }

    @NonNull
    Observable<Yubl> deleteYublObservable() {
        return deleteYublPublishSubject.asObservable();
    }

    @NonNull
    Observable<Pair<Yubl, Boolean>> starYublObservable() {
        return starYublPublishSubject.asObservable();
    }

    @NonNull
    Observable<Yubl> shareYublObservable() {
        return shareYublPublishSubject.asObservable();
    }

    /**
     * Emits creator ids from creator, profile and name clicks, and sharedBy profile ids from
     * starred-by clicks.
     */
    @NonNull
    Observable<String> showProfileObservable() {
        return showProfilePublishSubject.asObservable();
    }
}

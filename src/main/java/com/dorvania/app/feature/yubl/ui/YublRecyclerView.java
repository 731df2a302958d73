/*
 * Vertical list that tracks which positions hold a yubl view shown almost in full, and publishes
 * that set as a stream. Adapter data changes, the end of a scroll and a deferred layout pass add
 * positions whose view is at least 98% visible. Scrolling removes positions that drop to 20% or
 * less or leave the visible range. The set lives in one BehaviorSubject shared by these paths, and
 * play and stop act only on the positions it currently holds. The layout manager is fixed at
 * construction and lays out extra space ahead of the viewport.
 */
package com.dorvania.app.feature.yubl.ui;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.dorvania.app.views.yubl.YublView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class YublRecyclerView extends android.support.v7.widget.RecyclerView {

    // 150% of screen-size total
    private static final double SCREEN_SIZE_EXTRA_CACHE_MULTIPLIER = 1.5;

    /**
     * View holders must implement this to take part; holders that don't are skipped in every pass.
     */
    public interface HasYublView {

        @NonNull
        YublView getYublView();
    }

    /**
     * Starts empty, so getValue never returns null and new subscribers at once receive the current
     * set. Each update publishes a fresh HashSet instead of changing the current one.
     */
    private final BehaviorSubject<Set<Integer>> visiblePositionsBehaviorSubject = BehaviorSubject.create(Collections.emptySet());

    /**
     * Full changes, inserts, removals and moves recompute the set, because existing positions may
     * now hold different items.
     */
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            performPlay();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            performPlay();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            performPlay();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            performPlay();
        }
    };

    private final LinearLayoutManager linearLayoutManager;
    private Adapter adapter;
    private boolean performPlayAfterLayout;

    public YublRecyclerView(final Context context, final @Nullable AttributeSet attrs) {
        super(context, attrs);
        // getContext works here because super has already run; super.setLayoutManager is used
        // because this class's override always throws.
        linearLayoutManager = getLayoutMananger();
        super.setLayoutManager(linearLayoutManager);
    }

    public YublRecyclerView(final Context context, final @Nullable AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        linearLayoutManager = getLayoutMananger();
        super.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Overriding the layout-manager such that this class never changes the layout manager or relies on that behaviour
        throw new IllegalStateException("You cannot set a layout manager for YublRecyclerView.");
    }

    @NonNull
    public Observable<Set<Integer>> visiblePositions() {

        // Set equality compares contents, so publishing a new set equal to the last one produces
        // no emission.
        return visiblePositionsBehaviorSubject
                .asObservable()
                .distinctUntilChanged(); // Since the visible position will be identical with list-items that aren't rapidly changing.
    }

    /**
     * The RecyclerView will tell us if it's been scrolled in any direction.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        // List hasn't been laid-out yet
        if (linearLayoutManager.findFirstVisibleItemPosition() == -1 || linearLayoutManager.findLastVisibleItemPosition() == -1) {
            return;
        }

        // If we're still scrolling, remove yubls that are going off-screen
        if (getScrollState() != SCROLL_STATE_IDLE) {
            // Both loops read the set as it was before this scroll step and edit a copy, so
            // removals don't change what the loops check.
            int firstVisibleIndex = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleIndex = linearLayoutManager.findLastVisibleItemPosition();
            Set<Integer> visibleIndices = visiblePositionsBehaviorSubject.getValue();
            HashSet<Integer> updatedIndices = new HashSet<>(visibleIndices);

            for (int viewIndex = firstVisibleIndex; viewIndex <= lastVisibleIndex; ++viewIndex) {
                ViewHolder viewHolder = findViewHolderForLayoutPosition(viewIndex);
                if (viewHolder == null || !(viewHolder instanceof HasYublView)) {
                    continue;
                }

                YublView yublView = ((HasYublView) viewHolder).getYublView();
                // Views are added at 98% or more and dropped at 20% or less, so a view in between,
                // say at 50%, keeps whatever membership it had.
                if (isViewMostlyInvisible(yublView) && visibleIndices.contains(viewIndex)) {
                    updatedIndices.remove(viewIndex);
                }
            }

            // Positions scrolled wholly out of the first-to-last range have no visible holder to
            // measure, so they are dropped by range alone.
            for (Integer visibleIndex : visibleIndices) {
                if (visibleIndex < firstVisibleIndex || visibleIndex > lastVisibleIndex) {
                    updatedIndices.remove(visibleIndex);
                }
            }

            // Nothing is added here; views that become fully visible during a scroll join the set
            // only when scrolling settles or data changes.
            visiblePositionsBehaviorSubject.onNext(updatedIndices);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        // The scrolling has finished, play all visible yubls
        if (state == SCROLL_STATE_IDLE
                && linearLayoutManager.findFirstVisibleItemPosition() != -1
                && linearLayoutManager.findLastVisibleItemPosition() != -1) {
            // Re-adds positions now at least 98% visible.
            performPlay();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves from the previous adapter to the new one, so a replaced adapter no
        // longer triggers recomputation; passing null just unregisters.
        super.setAdapter(adapter);
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }

        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    /**
     * Within this class, YublView.play is reached only through this method, so playback begins
     * when a caller invokes it.
     */
    public void play() {
        performPlayableAction(true);
    }

    public void stop() {
        performPlayableAction(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The flag is cleared before recomputing, so a pass that still finds nothing laid out can
        // set it again for the next layout.
        if (performPlayAfterLayout) {
            performPlayAfterLayout = false;
            performPlay();
        }
    }

    @NonNull
    private PreCachingLinearLayoutManager getLayoutMananger() {
        // Screen height in pixels comes from the default display, not from this view's own height.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        PreCachingLinearLayoutManager linearLayoutManager = new PreCachingLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false,
                (int) (size.y * SCREEN_SIZE_EXTRA_CACHE_MULTIPLIER));
        return linearLayoutManager;
    }

    /**
     * Acts on the set as last published; positions whose holder is gone or isn't a HasYublView are
     * skipped.
     */
    private void performPlayableAction(boolean shouldPlay) {
        Set<Integer> visibleIndices = visiblePositionsBehaviorSubject.getValue();
        for (Integer visibleIndex : visibleIndices) {
            ViewHolder viewHolder = findViewHolderForLayoutPosition(visibleIndex);
            if (viewHolder == null || !(viewHolder instanceof HasYublView)) {
                continue;
            }

            YublView yublView = ((HasYublView) viewHolder).getYublView();
            if (shouldPlay) {
                yublView.play();
            } else {
                yublView.stop();
            }
        }
    }

    /**
     * Only recomputes and publishes the visible set; it starts no playback itself. Positions
     * already in the set stay even if now less visible, since only onScrolled removes them.
     */
    private void performPlay() {

        Set<Integer> visibleIndices = visiblePositionsBehaviorSubject.getValue();
        HashSet<Integer> updatedIndices = new HashSet<>(visibleIndices);

        int firstVisibleIndex = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleIndex = linearLayoutManager.findLastVisibleItemPosition();

        // List hasn't been laid-out yet
        if (firstVisibleIndex == -1 && getAdapter().getItemCount() != 0) {
            // Items exist but none are laid out yet, so the check waits for the next onLayout.
            performPlayAfterLayout = true;
            return;
        }

        for (int viewIndex = firstVisibleIndex; viewIndex <= lastVisibleIndex; ++viewIndex) {
            ViewHolder viewHolder = findViewHolderForLayoutPosition(viewIndex);
            if (viewHolder == null || !(viewHolder instanceof HasYublView)) {
                continue;
            }

            YublView yublView = ((HasYublView) viewHolder).getYublView();
            if (isViewMostlyVisible(yublView)) {
                updatedIndices.add(viewIndex);
            }
        }

        visiblePositionsBehaviorSubject.onNext(updatedIndices);
    }

    /**
     * Returns how many pixels of the view are visible, clipping only one edge. Example: top -30
     * and height 100 gives 70. Top 900, height 200 and getHeight() 1000 gives 100.
     */
    private int getViewVisibility(int relativeTop, int viewHeight) {
        int visibleHeight = viewHeight;
        if (relativeTop < 0) {
            visibleHeight += relativeTop;
        } else if (relativeTop + viewHeight > getHeight()) {
            visibleHeight = getHeight() - relativeTop;
        }

        return visibleHeight;
    }

    /**
     * Sums getTop offsets up the parent chain until it reaches this RecyclerView, so the view must
     * be a descendant of it. Example: a view at top 10 inside a holder at top 200 gives 210.
     */
    private int getRelativeTop(@NonNull View view) {
        int relativeTop = view.getTop();
        View currentView = (View) view.getParent();
        while (currentView != this) {
            relativeTop += currentView.getTop();
            currentView = (View) currentView.getParent();
        }

        return relativeTop;
    }

    private boolean isViewMostlyVisible(@NonNull View view) {
        int relativeTop = getRelativeTop(view);
        int viewHeight = view.getHeight();
        // Integer arithmetic truncates: with height 200, 196 visible pixels give 98 and pass,
        // while 195 give 97 and fail.
        int visibilityPercentage = 100 * getViewVisibility(relativeTop, viewHeight) / viewHeight;
        return visibilityPercentage >= 98;
    }

    private boolean isViewMostlyInvisible(@NonNull View view) {
        int relativeTop = getRelativeTop(view);
        int viewHeight = view.getHeight();
        int visibilityPercentage = 100 * getViewVisibility(relativeTop, viewHeight) / viewHeight;
        // With height 200, up to 41 visible pixels give 20 or less and count as invisible; 42
        // gives 21.
        return visibilityPercentage <= 20;
    }

    private static class PreCachingLinearLayoutManager extends LinearLayoutManager {

        /**
         * Pixels laid out beyond the viewport, so holders exist before they scroll into view.
         */
        private final int extraLayoutSpace;

        public PreCachingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int extraLayoutSpace) {
            super(context, orientation, reverseLayout);
            this.extraLayoutSpace = extraLayoutSpace;
        }

        @Override
        protected int getExtraLayoutSpace(RecyclerView.State state) {
            // Negative values are clamped to zero.
            return extraLayoutSpace > 0 ? extraLayoutSpace : 0;
        }
    }
}

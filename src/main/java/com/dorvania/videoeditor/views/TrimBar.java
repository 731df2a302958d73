/*
 * Builds a horizontal trim control: a scrolling strip of video frame thumbnails, a draggable bar
 * whose position encodes the selected duration as a share of maxDuration, and an optional playback
 * marker. Scrolling the strip turns the pixel offset into videoPlayStart. Dragging the bar changes
 * duration, and updateLayout turns duration back into the bar's x position and narrows the strip
 * to end at the bar's right edge. setVideoLength caps values only against the maxDuration already
 * set, so call setMaxDuration first.
 */
package com.dorvania.videoeditor.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorvania.videoeditor.R;
import com.dorvania.videoeditor.views.trimbar.TrimBarProgressView;
import com.dorvania.videoeditor.views.trimbar.VideoFramesAdapter;

public class TrimBar extends RelativeLayout {

    private static final String TAG = TrimBar.class.getSimpleName();

    private RecyclerView framesView;
    private FrameLayout dragBar;
    private View progressView;

    private double duration;
    private double maxDuration;
    private int videoLength;
    private int videoPlayStart;
    /**
     * Running total of horizontal scroll in pixels, built from the per-event dx deltas.
     */
    private int scrollX;

    private VideoFramesAdapter adapter;

    private RecyclerView.OnScrollListener onScrollListener;

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    private RecyclerView.OnScrollListener internalOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollX += dx;
            // Maps the scroll offset onto the time range the full width covers. With width 1000,
            // maxDuration 30 and scrollX 250, this gives 0.25 × 30 = 7.5, truncated to 7.
            videoPlayStart = (int) ((float) scrollX / getMeasuredWidth() * (float) maxDuration);
            super.onScrolled(recyclerView, dx, dy);
            // Runs after videoPlayStart is updated, so an outside listener calling
            // getVideoPlayStart sees the new value.
            if (onScrollListener != null) {
                onScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }
    };

    /**
     * Default bar listener: shrinks the frame strip so its right edge meets the bar's right edge.
     */
    private DragBarListener dragBarListener = new DragBarListener() {
        @Override
        public void onBarMoved(int newX) {
            ViewGroup.LayoutParams params = framesView.getLayoutParams();
            params.width = newX;
            framesView.setLayoutParams(params);
        }
    };

    public TrimBar(Context context) {
        super(context);
        init(context);
    }

    public TrimBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrimBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        framesView = new RecyclerView(context);
        RecyclerView.LayoutManager framesViewLayout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        framesView.setLayoutManager(framesViewLayout);
        framesView.addOnScrollListener(internalOnScrollListener);

        dragBar = new FrameLayout(context);
        inflate(context, R.layout.trim_drag_bar, dragBar);
        dragBar.setOnTouchListener(dragBarOnTouch);

        progressView = new TrimBarProgressView(context);
        progressView.setVisibility(View.GONE);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(framesView, params);
        addView(progressView);
        // Added last so the drag bar draws above the strip and the progress marker.
        addView(dragBar);

        // Runs after this view is measured, so the strip starts at the full trim bar width and
        // toolbar height.
        framesView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = framesView.getLayoutParams();
                params.width = getMeasuredWidth();
                params.height = getActionBarHeight();
                framesView.setLayoutParams(params);
            }
        });

        adapter = new VideoFramesAdapter();
        framesView.setAdapter(adapter);
    }

    public void setDragBarListener(DragBarListener dragBarListener) {
        this.dragBarListener = dragBarListener;
    }

    public void setVideoLength(int videoLength) {
        this.videoLength = videoLength;
        validateDuration();
    }

    /**
     * Only shrinks the limits when the video is shorter than maxDuration; it does not reposition
     * the bar itself.
     */
    private void validateDuration() {
        if (videoLength < maxDuration) {
            maxDuration = videoLength;
            duration = videoLength;
        }
    }

    public void setDuration(double duration) {
        this.duration = duration;
        updateLayout();
    }

    public double getDuration() {
        return duration;
    }

    public void setMaxDuration(double maxDuration) {
        this.maxDuration = maxDuration;
        updateLayout();
    }

    public double getMaxDuration() {
        return maxDuration;
    }

    public int getVideoPlayStart() {
        return videoPlayStart;
    }

    public void setCurrentProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCurrentProgress(int time) {
        // maxDuration must be at least 1, since its int cast is the divisor. Example: width 1000,
        // time 12, videoPlayStart 7 and maxDuration 30 give 1000 × 5 / 30 = 166 px.
        int x = (getMeasuredWidth() * (time - videoPlayStart)) / (int) maxDuration;

        LayoutParams params = (LayoutParams) progressView.getLayoutParams();
        params.leftMargin = x;
        params.width = (int) getResources().getDimension(R.dimen.trimbar_progress_width);
        progressView.setLayoutParams(params);
    }

    public VideoFramesAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Repositions the bar before children are laid out, since dragBar's width is only known
        // after measuring.
        updateLayout();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to the toolbar dimension, whatever the parent asks for.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(getActionBarHeight(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateLayout() {
        int barWidth = dragBar.getMeasuredWidth();
        int dragNoGo = getMeasuredWidth() - barWidth;
        // The bar travels only over width minus its own width, so it never runs off the right
        // edge. Example: width 1000, bar 40, maxDuration 30 and duration 15 give x = 960 / 30 × 15
        // = 480.
        int x = (int) (dragNoGo / ((float) maxDuration) * (float) duration);
        dragBar.setX(x);

        if (dragBarListener != null) {
            // Passes the bar's right edge, 520 in the example above.
            dragBarListener.onBarMoved(x + barWidth);
        }
    }

    private View.OnTouchListener dragBarOnTouch = new OnTouchListener() {
        private float startX;
        private double startDuration;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates keep the delta steady while the bar itself moves
                    // under the finger.
                    startX = event.getRawX();
                    startDuration = duration;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float delta = event.getRawX() - startX;
                    float fraction = delta / getMeasuredWidth();
                    // The drag is measured from the ACTION_DOWN point, not from the last move, and
                    // each step is truncated to whole units. A 100 px drag over 1000 px with
                    // maxDuration 30 adds 3.
                    duration = startDuration + (int) ((float) maxDuration * fraction);
                    // Clamps duration to the range 0 to maxDuration before relayout.
                    duration = Math.max(0, Math.min(maxDuration, duration));
                    updateLayout();
                    break;
            }
            return true;
        }
    };

    private int getActionBarHeight() {
        return getResources().getDimensionPixelSize(R.dimen.composer_toolbar_height);
    }

    private interface DragBarListener {
        void onBarMoved(int barX);
    }
}

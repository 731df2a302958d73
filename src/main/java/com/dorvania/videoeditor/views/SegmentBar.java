/*
 * Draws video segments as consecutive rectangles whose widths are duration divided by max times
 * the view width, the selected index in the active colour and optional markers as thin bars.
 * Touches are mapped back through the same width arithmetic: getSegmentIdAt finds the segment
 * under x, and onTouchEvent turns x into a time and subtracts the durations of earlier segments
 * before notifying the listener. Widths and touch times depend on max, which stays 0 until setMax
 * is called.
 */
package com.dorvania.videoeditor.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvania.videoeditor.R;
import com.dorvania.videoeditor.data.VideoSegment;
import com.dorvania.videoeditor.interfaces.ISegmentBarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A progress bar that shows video segments.
 * <p>
 * Duration of a segment defines its width in progress relative to max value.<br>
 * Segment Index is used for highlighting a particular segment.<br>
 * Segment Index == {@link SegmentBar#SEGMENT_UNSELECTED} means no active segment.<br>
 */
public class SegmentBar extends View {
    private static final String TAG = SegmentBar.class.getSimpleName();

    /**
     * Also returned by getSegmentIdAt when no segment lies under the touch.
     */
    public static final int SEGMENT_UNSELECTED = -1;

    /**
     * Not range-checked; an index outside the list leaves every segment drawn idle.
     */
    private int segmentIndex = SEGMENT_UNSELECTED;
    /**
     * Segments fill the whole width only when max equals getTotal().
     */
    private double max;

    private Paint activeSegmentPaint = new Paint();
    private Paint idleSegmentPaint = new Paint();
    private Paint markersPaint = new Paint();

    private List<VideoSegment> videoSegments = new ArrayList<>();
    /**
     * Fractions of the bar width, so 0.5 draws a marker at the middle.
     */
    private List<Float> markers = new ArrayList<>();

    private ISegmentBarListener segmentBarListener;

    public SegmentBar(Context context) {
        super(context);
        init();
    }

    public SegmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SegmentBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setMax(double max) {
        this.max = max;
    }

    public void setSegmentBarListener(ISegmentBarListener listener) {
        this.segmentBarListener = listener;
    }

    public int getSelectedSegment() {
        return segmentIndex;
    }

    /**
     * Does not invalidate; the highlight changes on the next draw.
     */
    public void setSelectedSegment(int i) {
        segmentIndex = i;
    }

    /**
     * Copies entries into the internal list, so later changes to the caller's list are not
     * reflected; no redraw is requested.
     */
    public void setVideoSegments(List<VideoSegment> videoSegments) {
        this.videoSegments.clear();
        this.videoSegments.addAll(videoSegments);
    }

    /**
     * Replaces the list and reapplies the colours; max and markers are kept.
     */
    public void resetSegmentBar() {
        videoSegments = new ArrayList<>();
        segmentIndex = SEGMENT_UNSELECTED;
        init();
    }

    /**
     * A null list just clears the markers.
     */
    public void setMarkers(List<Float> markers) {
        this.markers.clear();
        if (markers != null) {
            this.markers.addAll(markers);
        }
    }

    public double getTotal() {
        double total = 0;
        for (VideoSegment videoSegment : videoSegments) {
            total += videoSegment.duration;
        }
        return total;
    }

    private void init() {
        Context context = getContext();
        Resources resources = context.getResources();

        setBackgroundColor(resources.getColor(R.color.background_segment_bar));

        activeSegmentPaint.setColor(resources.getColor(R.color.active_segment_bar));
        activeSegmentPaint.setStyle(Paint.Style.FILL);

        idleSegmentPaint.setColor(resources.getColor(R.color.idle_segment_bar));
        idleSegmentPaint.setStyle(Paint.Style.FILL);

        markersPaint.setColor(resources.getColor(R.color.marker_segment_bar));
        markersPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventHandled = false;
        // Any ACTION_DOWN is consumed once a listener is set, even outside all segments; other
        // actions, or no listener, return false.
        if (segmentBarListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            float clickX = event.getX();
            int segmentId = getSegmentIdAt(clickX);
            if (segmentId != SEGMENT_UNSELECTED) {
                int duration = 0;
                for (int segIndex = 0; segIndex < segmentId; ++segIndex) {
                    duration += videoSegments.get(segIndex).duration;
                }

                // Example: width 1000, max 10000, segments 3000 and 4000, touch at x 450 gives ms
                // 4500 and segment 1 (the first ends at 300), so the listener gets (1, 4500 - 3000
                // = 1500).
                int ms = (int) ((clickX / getWidth()) * (float) max);
                segmentBarListener.onSegmentTouch(segmentId, ms - duration);

                // Reports the touch as a click for accessibility handling.
                performClick();
            }
            eventHandled = true;
        }
        return eventHandled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int start = 0;
        int end;
        int height = getHeight();
        double width = getWidth();
        int separatorSize = getContext().getResources().getDimensionPixelSize(R.dimen.segmentbar_segment_separator);
        int curSeparator = separatorSize;
        int chunkSize = videoSegments.size();
        for (int chunkIndex = 0; chunkIndex < chunkSize; chunkIndex++) {
            VideoSegment segment = videoSegments.get(chunkIndex);
            // The rounded end becomes the next start, so segments stay adjacent.
            end = (int) (start + ((segment.duration / max) * width));
            // Segments no wider than the separator are not drawn but still advance start.
            if (end - start > separatorSize) {
                Paint paint = (chunkIndex == segmentIndex) ? activeSegmentPaint : idleSegmentPaint;
                // The last segment is drawn up to the end of the bar, without a separator
                if (end >= width - separatorSize) {
                    // From the first segment within one separator of the right edge on, the rect
                    // runs one pixel past end, and curSeparator stays -1 for any later segments.
                    curSeparator = -1;
                }
                // Otherwise the rect stops separatorSize pixels before end, leaving that gap
                // before the next segment.
                canvas.drawRect(start, 0, end - curSeparator, height, paint);
            }
            start = end;
        }

        for (Float marker : markers) {
            // Each marker spans from ceil(fraction * width) to that position plus separatorSize -
            // 1.
            int position = (int) Math.ceil(marker * width);
            canvas.drawRect(position, 0, position + separatorSize - 1, height, markersPaint);
        }
    }

    /**
     * Gets segment Id for a particular touch coordinates
     *
     * @param x touch X coord
     * @return id or -1 if no segment matches the x.
     */
    private int getSegmentIdAt(float x) {
        // Uses onDraw's boundary arithmetic but no separator gaps or narrow-segment skipping, so a
        // touch in a gap or on an undrawn narrow segment still returns that segment.
        int start = 0;
        int end;
        double width = getWidth();
        int chunkSize = videoSegments.size();
        for (int chunkIndex = 0; chunkIndex < chunkSize; chunkIndex++) {
            VideoSegment segment = videoSegments.get(chunkIndex);
            end = (int) (start + ((segment.duration / max) * width));
            if (end > x) {
                return chunkIndex;
            }
            start = end;
        }
        return SEGMENT_UNSELECTED;
    }
}

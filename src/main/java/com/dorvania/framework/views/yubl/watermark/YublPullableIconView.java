/*
 * Draws a round watermark that the user can drag sideways into a pill shape, showing a masked
 * content view behind a fixed foreground icon. A touch listener turns horizontal drags into a pull
 * length clamped between zero and maxPull. setPullLength stores that length and posts a layout
 * request, onMeasure widens the view by it, and onDraw paints the pill, places the foreground view
 * and reshapes the underlying view's mask. maxPull is recomputed from the underlying view's width
 * whenever that view lays out. Releasing the touch starts an animator back to zero, and a tap
 * without dragging goes to the subclass's handleClick.
 */
package com.dorvania.framework.views.yubl.watermark;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.dorvania.framework.utils.YublUtils;
import com.dorvania.framework.views.MaskView;
import com.dorvania.yubl.R;

public abstract class YublPullableIconView extends RelativeLayout {

    private static final String TAG = YublPullableIconView.class.getSimpleName();
    private static final int DIAMETER = 32; // The diameter (in dp) of this watermark
    public enum PullType {PULL_NONE, PULL_LEFT, PULL_RIGHT}

    private Paint paint = new Paint();
    private Path path = new Path();
    private RectF rect = new RectF();
    /**
     * Direction the pill grows in; PULL_NONE makes the touch listener ignore every event.
     */
    protected PullType pullType;

    private boolean pullable = true;

    // Used by the draw method
    protected int pullLength = 0;
    /**
     * Collapsed size in pixels, converted from DIAMETER in the constructor; onMeasure always makes
     * the view exactly this tall.
     */
    protected int diameter;

    /**
     * Upper bound for pullLength; it stays 200 until the underlying view's first layout replaces
     * it.
     */
    protected int maxPull = 200;

    protected MaskView underlyingView = null;
    protected View foreView = null;
    protected boolean useDefaultMask = true;
    /**
     * Sets maxPull to the underlying view's width plus half this view's measured height, e.g. a
     * 300 px wide content view in a 64 px tall watermark gives 332.
     */
    protected View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(
                View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom) {
            int width = getMeasuredHeight();
            maxPull = (right - left) + (int) (width / 2f);
            int xDiff = 0;
            // Shifts the content right by half the height for PULL_RIGHT and by the full height
            // for PULL_LEFT; PULL_NONE leaves it at x 0.
            if (pullType == PullType.PULL_RIGHT) {
                xDiff = width/2;
            } else if (pullType == PullType.PULL_LEFT) {
                xDiff = width;
            }

            underlyingView.setX(xDiff);
        }
    };

    public YublPullableIconView(Context pContext, PullType pPullType) {
        super(pContext);
        this.pullType = pPullType;

        diameter = YublUtils.dpToPx(pContext, DIAMETER);
        // Lets onDraw run, since a ViewGroup skips its own drawing by default.
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);

        OnTouchListener mTouchListener = new OnTouchListener() {
            private float startX;
            private int startPullLength;
            private int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            private boolean isDrag;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pullType == PullType.PULL_NONE || !pullable) return false;
                    final int action = event.getAction();
                    // Adding the view's left edge gives parent coordinates, so the drag distance
                    // stays consistent while the view's size and position change during the pull.
                    final float eventX = event.getX() + v.getLeft();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            startX = eventX;
                            startPullLength = pullLength;
                            isDrag = false;
                            // Keeps the parent from intercepting the rest of the gesture once a
                            // press lands on the watermark.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // Release and cancel both snap closed. If the finger never moved past
                            // the slop before lifting, the gesture counts as a tap.
                            snapToClose();
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            // A cancel or a real drag consumes the event without a click; only an
                            // ACTION_UP that never passed the slop reaches handleClick.
                            if (isDrag || action == MotionEvent.ACTION_CANCEL) return true;
                            handleClick();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float dx = eventX - startX;

                            // Once the finger passes the touch slop, the gesture stays a drag
                            // until the next ACTION_DOWN resets isDrag.
                            if (Math.abs(dx) >= slop) {
                                isDrag = true;
                            }

                            // Right pulls grow with rightward moves and left pulls with leftward
                            // ones; for PULL_LEFT, starting at 0 and moving dx -50 gives 50, while
                            // PULL_NONE keeps the start length.
                            int newPullLength = startPullLength;
                            if (pullType == PullType.PULL_RIGHT) {
                                newPullLength = startPullLength + (int) dx;
                            } else if (pullType == PullType.PULL_LEFT) {
                                newPullLength = startPullLength - (int) dx;
                            }
                            // Clamps the pull to the range 0 to maxPull.
                            if (newPullLength < 0) {
                                newPullLength = 0;
                            } else if (newPullLength > maxPull) {
                                newPullLength = maxPull;
                            }

                            setPullLength(newPullLength);
                            break;

                        default:
                            // We don't care about the rest
                            break;
                    }
                    return true;
            }
        };

        this.setOnTouchListener(mTouchListener);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pContext.getResources().getColor(R.color.watermark_background));
        paint.setAntiAlias(true);
    }

    /**
     * Sets the pulltype after creation of the watermark.
     */
    public void setPullType(PullType pullType) {
        this.pullType = pullType;
    }

    /**
     * Resets the pull length to 0.
     */
    public void reset() {
        setPullLength(0);
    }

    /**
     * Sets the contents of the watermark area.
     *
     * @param pView contents of the watermark to be drawn inside
     */
    public void setUnderlyingView(MaskView pView) {
        if (underlyingView!= null) {
            underlyingView.removeOnLayoutChangeListener(mLayoutChangeListener);
            removeView(underlyingView);
        }

        this.underlyingView = pView;

        underlyingView.addOnLayoutChangeListener(mLayoutChangeListener);
        addView(underlyingView);
        if(foreView!=null){
            bringChildToFront(foreView);
        }
    }

    /**
     * Sets the contents of the watermark tab (collapsed) area.
     *
     * @param pView contents of the watermark to be drawn outside
     */
    public void setForeView(View pView) {
        if (foreView != null) {
            removeView(foreView);
        }

        this.foreView = pView;
        addView(foreView);
    }

    /**
     * Disabling this prevents the watermark from being pulled. Enabled by default.
     *
     * @param pullable set to false to disable pulling
     */
    public void setPullable(boolean pullable) {
        this.pullable = pullable;
    }

    protected void setPullLength(int pPullLength) {
        this.pullLength = pPullLength;

        // Layout is requested only when the view lives in an Activity and no layout is already
        // pending; the request is posted to the UI thread queue instead of being made immediately.
        if (getContext() instanceof Activity && !isLayoutRequested()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the absolute value so a negative pull still widens the view; e.g. diameter 64 and
        // pull 100 measure as 164 by 64.
        int pullLength = (this.pullLength >= 0) ? this.pullLength : -this.pullLength;
        int widthSpec = MeasureSpec.makeMeasureSpec(diameter + pullLength, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(diameter, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
        // The foreground icon is measured as a square, using the height spec for both sides.
        foreView.measure(heightSpec, heightSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int xDiff = 0;
        super.onDraw(canvas);
        // One pixel short of diameter, so the shapes' edges fall inside the measured bounds.
        int width = diameter - 1;
        float rad = width / 2f;

        // Collapsed state: a plain circle, and with the default mask the content is hidden.
        if (pullLength == 0) {
            canvas.drawCircle(rad, rad, rad, paint);
            if (underlyingView != null && useDefaultMask) {
                underlyingView.setVisibility(View.GONE);
            }
        } else {
            int xPullLength = pullLength;
            path.reset();
            // Builds a pill: the left half-circle from bottom to top, a top edge pullLength long,
            // the right half-circle offset by pullLength, then the bottom edge back.
            path.moveTo(rad, width);
            rect.set(0, 0, width, width);
            path.addArc(rect, 90, 180);
            path.rLineTo(xPullLength, 0);
            rect.set(xPullLength, 0, xPullLength + width, width);
            path.addArc(rect, 270, 180);
            path.rLineTo(-xPullLength, 0);
            canvas.drawPath(path, paint);
            if (underlyingView != null && useDefaultMask) {
                applyDefaultMask();
            }
            // The foreground icon follows the right end for PULL_RIGHT and stays at x 0 for
            // PULL_LEFT and PULL_NONE.
            if (pullType == PullType.PULL_RIGHT) {
                xDiff = pullLength;
            } else if (pullType == PullType.PULL_LEFT) {
                xDiff = 0;
            }
        }
        if (this.foreView != null) {
            foreView.setX(xDiff);
        }
    }

    /**
     * Animates the pullLength property from its current value to zero over 300 ms and returns the
     * animator already started.
     */
    protected ObjectAnimator snapToClose() {
        final ObjectAnimator anim = ObjectAnimator.ofInt(this, "pullLength",
                pullLength, 0);
        anim.setDuration(300);
        anim.start();
        return anim;
    }

    /**
     * Same as snapToClose but runs from the current length to maxPull.
     */
    protected ObjectAnimator snapToOpen() {
        final ObjectAnimator anim = ObjectAnimator.ofInt(this, "pullLength",
                pullLength, maxPull);
        anim.setDuration(300);
        anim.start();
        return anim;
    }

    /**
     * Makes the content visible and gives it a rectangle from x 0 to pullLength, width tall. It
     * reuses the shared path, which is safe here because onDraw has already drawn the pill with
     * it.
     */
    protected void applyDefaultMask() {
        int width = diameter - 1;
        underlyingView.setVisibility(View.VISIBLE);

        path.reset();
        path.moveTo(0, 0);
        path.rLineTo(pullLength, 0); // Top right
        path.rLineTo(0, width); // Bottom right
        path.rLineTo(-pullLength, 0); // Bottom left
        path.rLineTo(0, -width); // Top left

        underlyingView.setPath(path);
        underlyingView.invalidate();
    }

    /**
     * Runs when a touch ends with ACTION_UP before passing the slop, and only while pulling is
     * enabled and pullType is not PULL_NONE.
     */
    protected abstract void handleClick();
}

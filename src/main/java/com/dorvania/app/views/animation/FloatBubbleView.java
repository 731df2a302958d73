/*
 * Animates a few red circles that rise from below the bottom edge, drift sideways and fade out,
 * driven by repeated invalidation. Each onDraw paints the visible bubbles and then calls
 * moveBubbles to advance one step, which invalidates again while any bubble is unfinished.
 * resetBubble randomises a Bubble from the current view size, so bubbles are laid out again when
 * the measured size changes, on reset, on setTotalBubbles and when continuous floating is switched
 * on. With continuous floating a finished bubble restarts at once; otherwise the animation stops
 * when every bubble has left the top.
 */
package com.dorvania.app.views.animation;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dorvania.yubl.R;

import java.util.Random;

/**
 * Provides simple random float animation of bubbles.
 */
public class FloatBubbleView extends View {

    /**
     * Upper bound for each bubble's random start speed; resetBubble picks 1 to this value, scaled
     * by density, so it must be at least 1 for Random.nextInt.
     */
    private static final int DEFAULT_BUBBLE_SPEED = 1;
    private static final int MAX_ALPHA = 255;
    private static final int DEFAULT_TOTAL_BUBBLES = 3;
    /**
     * Bubble sizes are MIN plus nextInt(MAX - MIN), so 4 or 5 before density; MAX also reserves
     * horizontal room in resetBubble.
     */
    private static final int MIN_BUBBLE_SIZE = 4;
    private static final int MAX_BUBBLE_SIZE = 6;

    private final RectF bubbleRect = new RectF();
    private Bubble[] bubbles;
    private Random random;
    private Paint paint;
    private int viewHeight;
    private int viewWidth;
    private int maxBubbleSpeed = DEFAULT_BUBBLE_SPEED;
    /**
     * Horizontal margin kept free of bubbles on each side, 10% of the width.
     */
    private float bubbleViewPadding;
    private int totalBubbles = DEFAULT_TOTAL_BUBBLES;
    private boolean continuousFloating = false;

    public FloatBubbleView(Context context) {
        super(context);
        initialise();
    }

    public FloatBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    public FloatBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialise();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatBubbleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialise();
    }

    public void setMaxBubbleSpeed(int maxBubbleSpeed) {
        // Read only by resetBubble, so it affects bubbles started after this call.
        this.maxBubbleSpeed = maxBubbleSpeed;
    }

    public void setTotalBubbles(int totalBubbles) {
        this.totalBubbles = totalBubbles;
        // The array is replaced and filled straight away from the current view size; a negative
        // count throws.
        bubbles = new Bubble[totalBubbles];
        initialiseBubbles();
    }

    public void setContinuousFloating(boolean continuousFloating) {
        if (continuousFloating != this.continuousFloating) {
            this.continuousFloating = continuousFloating;
            // Turning it on restarts every bubble from the bottom; turning it off lets bubbles in
            // flight finish.
            if (continuousFloating) {
                initialiseBubbles();
            }
            invalidate();
        }
    }

    public void reset() {
        initialiseBubbles();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int totalBubbles = bubbles.length;
        for (int i = 0; i < totalBubbles; i++) {
            Bubble bubble = bubbles[i];
            // Fully faded bubbles are skipped here but still moved below.
            if (bubble.alpha > 0) {
                bubbleRect.set(bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size);
                // setColor also sets alpha, so the bubble's alpha has to be applied after it.
                paint.setColor(Color.RED);
                paint.setAlpha(bubble.alpha);
                canvas.drawOval(bubbleRect, paint);
            }
        }
        // Advancing after drawing means the next frame shows the new positions; the invalidate
        // inside moveBubbles is what keeps frames coming.
        moveBubbles();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int defaultWidth = getResources().getDimensionPixelSize(R.dimen.keyline_4);
        // With a default height of 0, only an EXACTLY height spec gives a non-zero height, since
        // AT_MOST takes min(0, size).
        int defaultHeight = 0;

        final int wMode = MeasureSpec.getMode(widthMeasureSpec);
        final int hMode = MeasureSpec.getMode(heightMeasureSpec);
        final int wSize = MeasureSpec.getSize(widthMeasureSpec);
        final int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // Kept before viewWidth and viewHeight are updated, so bubbles are laid out again only
        // when the measured size changes.
        final int oldViewWidth = viewWidth;
        final int oldViewHeight = viewHeight;

        if (wMode == MeasureSpec.EXACTLY) {
            viewWidth = wSize;
        } else if (wMode == MeasureSpec.AT_MOST) {
            viewWidth = Math.min(defaultWidth, wSize);
        } else {
            viewWidth = defaultWidth;
        }

        if (hMode == MeasureSpec.EXACTLY) {
            viewHeight = hSize;
        } else if (hMode == MeasureSpec.AT_MOST) {
            viewHeight = Math.min(defaultHeight, hSize);
        } else {
            viewHeight = defaultHeight;
        }

        // Example: a width of 200 leaves 20 pixels clear on each side.
        bubbleViewPadding = viewWidth * 0.10f;

        if (viewWidth != oldViewWidth || viewHeight != oldViewHeight) {
            initialiseBubbles();
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void moveBubbles() {
        final int totalBubbles = bubbles.length;
        for (int i = 0; i < totalBubbles; i++) {
            Bubble bubble = bubbles[i];
            if (!bubble.finished) {
                bubble.y = bubble.y - bubble.speed;
                // The float exactAlpha keeps fractional steps; alpha is its truncation, floored at
                // 0.
                bubble.exactAlpha -= bubble.alphaStep;
                if (bubble.exactAlpha < 0) {
                    bubble.alpha = 0;
                } else {
                    bubble.alpha = (int) bubble.exactAlpha;
                }

                // Inside the top eighth the bubble slows: with speedStep 3 and speed 3, speedStep
                // becomes 2.75 and speed 0.25, which the floor below lifts to 1.
                if (bubble.y <= viewHeight / 8) {
                    bubble.speedStep -= 0.25f;
                    bubble.speed -= bubble.speedStep;
                    if (bubble.speedStep <= 1.0f) {
                        bubble.speedStep = 1.0f;
                    }
                }
                if (bubble.speed <= 1.0f) {
                    bubble.speed = 1.0f;
                }
                // Finished once it is fully above the top edge.
                if (bubble.y < -bubble.size) {
                    bubble.finished = true;
                    if (continuousFloating) {
                        resetBubble(i);
                    }
                }
            }

            // Horizontal drift runs for every bubble, finished or not; with xStepCounterMax 3 the
            // counter goes 0 to 3 and x moves once every four frames.
            if (bubble.xStepCounterCurrent == bubble.xStepCounterMax) {
                bubble.x += bubble.xStep;
                bubble.xStepCounterCurrent = 0;
            } else {
                bubble.xStepCounterCurrent++;
            }
        }

        if (needToRedraw()) {
            invalidate();
        }

    }

    private boolean needToRedraw() {
        final int totalBubbles = bubbles.length;
        for (int i = 0; i < totalBubbles; i++) {
            if (!bubbles[i].finished) {
                return true;
            }
        }
        // Also false for an empty array, so no further frames are requested.
        return false;
    }

    private void initialiseBubbles() {
        final int totalBubbles = bubbles.length;
        for (int i = 0; i < totalBubbles; i++) {
            // Fresh objects, so no state carries over from earlier runs.
            bubbles[i] = new Bubble();
            resetBubble(i);
        }
    }

    private void initialise() {
        bubbles = new Bubble[totalBubbles];
        // Seeded from the clock, so each view gets a different pattern.
        random = new Random(System.currentTimeMillis());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void resetBubble(int pos) {
        final float density = getResources().getDisplayMetrics().density;

        // Free horizontal range after both margins and the largest bubble; with width 200 and
        // density 2 it is 200 - 40 - 12 = 148, so x falls in 20 to 167. It is clamped to 1 below
        // because nextInt needs a positive bound.
        final int xPosOffset = (int) (viewWidth - bubbleViewPadding * 2 - MAX_BUBBLE_SIZE * density);
        Bubble bubble = bubbles[pos];
        bubble.x = bubbleViewPadding + (random.nextInt(xPosOffset <= 0 ? 1 : xPosOffset));
        // Uses bubble.size before it is reassigned below, so a fresh Bubble starts at exactly
        // viewHeight and a reused one just under the bottom edge.
        bubble.y = viewHeight + bubble.size;
        bubble.speedStep = (random.nextInt(maxBubbleSpeed) + 1) * density;
        bubble.speed = bubble.speedStep;
        bubble.size = (int) ((random.nextInt(MAX_BUBBLE_SIZE - MIN_BUBBLE_SIZE) + MIN_BUBBLE_SIZE) * density);
        // Starting alpha is 246 to 255.
        bubble.alpha = MAX_ALPHA - random.nextInt(10);
        bubble.exactAlpha = bubble.alpha;
        bubble.finished = false;

        // 0, 1 and 2 give no drift, rightward drift and leftward drift.
        int directionCounter = random.nextInt(3);
        switch (directionCounter) {
            case 0:
                bubble.xStep = 0;
                break;
            case 1:
                bubble.xStep = 1;
                break;
            case 2:
                bubble.xStep = -1;
                break;
        }

        bubble.xStepCounterCurrent = 0;
        // 2 to 4, so x moves every 3 to 5 frames.
        bubble.xStepCounterMax = random.nextInt(3) + 2;

        // Frames needed to rise the view height at the start speed; height 400 and speed 2 give
        // 200 frames and an alpha step of 1.275. A height of 0 makes alphaStep Infinity, so alpha
        // drops to 0 on the first move.
        final float timeToFinish = viewHeight / bubble.speed;
        bubble.alphaStep = MAX_ALPHA / timeToFinish;
    }


    private static class Bubble {
        private boolean finished = false;
        private int size;
        private float speedStep;
        private float x;
        private float y;
        private float speed;
        private float alphaStep;
        private float exactAlpha;
        private int alpha;
        private int xStepCounterCurrent;
        private int xStepCounterMax;
        private int xStep;

        @Override
        public String toString() {
            return "bubble x: " + x +
                    " y: " + y +
                    " xStepCounterMax: " + xStepCounterMax +
                    " xStepCounterCurrent: " + xStepCounterCurrent +
                    " xStep: " + xStep +
                    " size: " + size +
                    " speed: " + speed +
                    " finished: " + finished;
        }
    }
}

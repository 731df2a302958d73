/*
 * Draws a half-transparent black overlay over the whole view with a circular hole, which the user
 * moves with one finger and resizes with a pinch; getBounds reports the square around the circle.
 * The view listens to its own touches, and each event goes first to a ScaleGestureDetector, whose
 * callbacks scale mDiameter and toggle mInPinch. Only events outside a pinch move the center.
 * Every change goes through setPath, which clamps the diameter between mMinDiameter and the view
 * width, keeps the circle inside the view and rebuilds the path that onDraw fills.
 */
package com.dorvania.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class CircleCropView
    extends View
    implements View.OnTouchListener,
               ScaleGestureDetector.OnScaleGestureListener
{
    // CONST
    // --------------------------------------------------
    private static final String     TAG             = "CircleCropView";

    // INSTANCE VARIABLES  
    // --------------------------------------------------
    private double  mDiameter   = 100;
    /**
     * This lower bound is applied in setPath, not in setMinDiameter, so it takes effect at the
     * next rebuild.
     */
    private double  mMinDiameter= 100;
    private Point   mCenter     = new Point(50, 50);
    private Path    mPath       = null;
    private Paint   mPaint      = null;

    /**
     * Finger position and circle center captured when a drag starts; each move is measured against
     * them.
     */
    private final Point     mTouchAtDrag    = new Point(0, 0);
    private final Point     mCenterAtDrag   = new Point(50, 50);

    /**
     * Pointer that drives the drag; INVALID_POINTER_ID when no drag is active or while a pinch
     * runs.
     */
    private int                     mActivePointerId;
    private ScaleGestureDetector    mScaleDetector;
    private boolean                 mInPinch;

    // CONSTRUCTOR  
    // --------------------------------------------------
    public CircleCropView(Context context)
    {
        super(context);
        mActivePointerId = MotionEvent.INVALID_POINTER_ID;
        mInPinch = false;
        init(context);
    }

    public CircleCropView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mActivePointerId = MotionEvent.INVALID_POINTER_ID;
        mInPinch = false;
        init(context);
    }

    public CircleCropView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mActivePointerId = MotionEvent.INVALID_POINTER_ID;
        mInPinch = false;
        init(context);
    }

    // PUBLIC METHODS  
    // --------------------------------------------------
    public void setDiameter(int pDiameter)
    {
        mDiameter = pDiameter;
        setPath();
        invalidate();
    }

    public void setMinDiameter(int pDiameter)
    {
        mMinDiameter = pDiameter;
    }

    public void setCenter(Point pPoint)
    {
        // The given Point is stored itself, so the clamping in setPath can change the caller's
        // coordinates.
        mCenter = pPoint;
        setPath();
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        final int action = MotionEventCompat.getActionMasked(event);

        // The state from before the detector runs is kept, so the event that ends a pinch is also
        // swallowed instead of starting a drag.
        boolean wasInpinch = mInPinch;
        mScaleDetector.onTouchEvent(event);
        if (wasInpinch || mInPinch)
        {
            return true;
        }

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final float x = MotionEventCompat.getX(event, pointerIndex);
                final float y = MotionEventCompat.getY(event, pointerIndex);

                // Remember where we started (for dragging)
                mTouchAtDrag.set((int)x, (int)y);
                // Remember the circle's center at the start of the drag
                mCenterAtDrag.set(mCenter.x, mCenter.y);
                // Save the ID of this pointer (for dragging)
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                // Find the index of the active pointer and fetch its position
                final int pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);

                // A move for a pointer the event lacks, such as after a pinch cleared the id,
                // gives index -1; any exception from reading it is caught and that move is
                // skipped.
                try
                {
                    final float x = MotionEventCompat.getX(event, pointerIndex);
                    final float y = MotionEventCompat.getY(event, pointerIndex);

                    // Move the center by the distance dragged
                    mCenter.x = mCenterAtDrag.x + (int) x - mTouchAtDrag.x;
                    mCenter.y = mCenterAtDrag.y + (int) y - mTouchAtDrag.y;

                    // setPath clamps the new center; example: center (200,200) at down and a
                    // finger moving from (50,60) to (80,40) give (230,180) before clamping.
                    setPath();
                    invalidate();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                break;

            }

            case MotionEvent.ACTION_UP:
            {
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
            {
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

                if (pointerId == mActivePointerId)
                {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    final float x = MotionEventCompat.getX(event, newPointerIndex);
                    final float y = MotionEventCompat.getY(event, newPointerIndex);
                    mTouchAtDrag.set((int)x, (int)y);
                    mCenterAtDrag.set(mCenter.x, mCenter.y);
                    mActivePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                }
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        // The scale factor is relative to the previous scale event, so repeated multiplying
        // follows the pinch; setPath then clamps the result.
        mDiameter *= detector.getScaleFactor();
        setPath();
        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        mInPinch = true;
        // Clearing the pointer ends the current drag; ACTION_POINTER_UP no longer matches it after
        // the pinch.
        mActivePointerId = MotionEvent.INVALID_POINTER_ID;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        mInPinch = false;
    }

    public Rect getBounds()
    {
        // Coordinates are shifted by half the measured size, so they are relative to the view's
        // center, and the right and bottom edges are inclusive; example: 400x400 view, center
        // (200,200), diameter 100 give (-50,-50,49,49).
        int radius = (int) (mDiameter / 2.0);
        int centerOffsetX = (int) (this.getMeasuredWidth() / 2.0);
        int centerOffsetY = (int) (this.getMeasuredHeight() / 2.0);
        return new Rect(mCenter.x - radius - centerOffsetX, mCenter.y - radius - centerOffsetY, mCenter.x + radius - centerOffsetX - 1, mCenter.y + radius - centerOffsetY - 1);
    }

    // PROTECTED METHODS   
    // --------------------------------------------------
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first real width arrives here, so the path is built now.
        setPath();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (mPath != null && mPaint != null)
        {
            canvas.drawPath(mPath, mPaint);
        }
    }

    // PRIVATE METHODS   
    // --------------------------------------------------
    private void init(Context context)
    {
        mPaint = new Paint(0);
        // 0x80000000 is black at about half alpha.
        mPaint.setColor(0x80000000);
        setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    private void setPath()
    {
        // The new path starts empty, so before the view has a width onDraw fills nothing.
        mPath = new Path();

        int width   = this.getWidth();
        int height  = this.getHeight();

        if (width == 0)
        {
            return;
        }

        if (mDiameter < mMinDiameter)
        {
            mDiameter = mMinDiameter;
        }

        // The width limit is checked after the minimum, so the width wins when the minimum is
        // larger.
        if (mDiameter > width)
        {
            mDiameter = width;
        }

        int radius = (int) (mDiameter / 2.0);

        // The center stays at least one radius from every edge; example: width 400 and radius 50
        // keep x within 50..350.
        if (mCenter.x < radius)
        {
            mCenter.x = radius;
        }
        if (mCenter.x > width - radius)
        {
            mCenter.x = width - radius;
        }
        if (mCenter.y < radius)
        {
            mCenter.y = radius;
        }
        if (mCenter.y > height - radius)
        {
            mCenter.y = height - radius;
        }

        // The rectangle is wound clockwise and the circle counterclockwise; under Path's default
        // winding fill rule the circle is left unfilled and shows as a hole.
        mPath.addRect(0, 0, width, height, Path.Direction.CW);
        mPath.addCircle(mCenter.x, mCenter.y,  radius, Path.Direction.CCW);
    }

}

/*
 * VideoView whose measured size is always the stored width and height, ignoring the parent's
 * measure specs. setRatioSize derives that size from a content aspect ratio and a parent width.
 * setSize clamps each side to at least 10 pixels before requesting layout.
 */
package com.dorvania.videoeditor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView with an explicitly set size.<br>
 * ratio  - its a ratio: width / height.<br>
 */
public class ResizableVideoView extends VideoView {

    /**
     * Starts at the 10-pixel minimum, so the view measures 10x10 until a size is set.
     */
    private int width = 10;
    private int height = 10;

    /**
     * Instantiates an VideoView for use when instantiating views in Java code.
     */
    public ResizableVideoView(Context context) {
        super(context);
    }

    public ResizableVideoView(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableVideoView(Context context,
                              AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets new resizable video view size.
     */
    public void setRatioSize(int childWidth,
                             int childHeight,
                             int parentWidth) {
        // Example: child 1920x1080 with parent 1080 gives ratio about 1.78, so width about 1920
        // and height 1080; child 720x1280 gives ratio 0.5625, so width 1080 and height 1920; the
        // shorter side equals parentWidth.
        final float ratio = (float) childWidth / childHeight;

        int width, height;
        if (ratio <= 1) {
            width = (int) (parentWidth * 1);
            height = (int) (parentWidth * 1 / ratio);
        } else {
            width = (int) (parentWidth * ratio);
            height = (int) (parentWidth * 1);
        }

        // Skips setSize, and so requestLayout, when the size is unchanged.
        if (width != this.width || height != this.height) {
            setSize(width, height);
        }
    }

    public void setSize(int width,
                        int height) {
        // Sides under 10 are raised to 10.
        if (width < 10) {
            width = 10;
        }

        if (height < 10) {
            height = 10;
        }

        this.width = width;
        this.height = height;
        requestLayout();
    }

    /**
     * Uses only the stored size, so the view can be wider than its parent when setRatioSize yields
     * a width above parentWidth.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

}

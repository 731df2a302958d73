package com.dorvania.app.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose height always equals its measured width, e.g. for grid cells.
 */
public class SquareFrameLayout extends FrameLayout
{
    public SquareFrameLayout(Context context)
    {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width spec is used for both dimensions.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

/*
 * Draws its children through an off-screen layer at its own alpha, optionally clipped to a path.
 * setAlpha stores the value and invalidates, and dispatchDraw applies the alpha and clip on each
 * draw.
 */
package com.dorvania.framework.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

public class MaskView extends RelativeLayout
{
    private static final String TAG = "MaskView";

    private Path mPath = null;
    private float mAlpha = 1.0f;

    public MaskView(Context pContext)
    {
        super(pContext);
        init();
    }

    public MaskView(Context pContext, View pView)
    {
        super(pContext);
        init();
        addView(pView);
    }

    @Override
    public float getAlpha()
    {
        // This returns the stored value; setAlpha never calls super, so the value only takes
        // effect through dispatchDraw.
        return mAlpha;
    }

    @Override
    public void setAlpha(float pAlpha)
    {
        mAlpha = pAlpha;
        invalidate();
    }

    public void setPath(Path pPath)
    {
        // This does not invalidate, so a new path shows on the next redraw.
        mPath = pPath;
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas pCanvas)
    {
        int clipId = pCanvas.save();
        // The layer alpha is truncated to an int, so an alpha of 0.5 gives 127.
        pCanvas.saveLayerAlpha(0, 0, pCanvas.getWidth(), pCanvas.getHeight(), (int)(255.0f * mAlpha), Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

        if (mPath != null)
        {
            pCanvas.clipPath(mPath);
        }

        super.dispatchDraw(pCanvas);

        // Restoring to the count saved before the layer pops both the layer (blending it at that
        // alpha) and the clip.
        pCanvas.restoreToCount(clipId);
    }


    private void init()
    {
        setClipChildren(true);
    }
}

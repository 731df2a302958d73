/*
 * Draws a fixed-size pie chart: a background circle, then a filled wedge that starts at 12 o'clock
 * and sweeps clockwise by the progress fraction times 360 degrees. The view always measures itself
 * as an mSize square, ignoring what the parent offers, and each setter triggers a redraw.
 */
package com.dorvania.framework.views.yubl.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorvania.yubl.R;

/**
 * View filling up as progress goes from 0 to 1
 */
public class YublProgressView extends View {
    private static final String TAG = YublProgressView.class.getSimpleName();

    private int  mSize;
    private Context mContext;
    /**
     * Progress fraction from 0 to 1; the wedge shows two thirds until setProgress is called.
     */
    private float mProgress = .66f;
    private Path mPath = new Path();
    private RectF mRect = new RectF();
    private Paint mForePaint = new Paint();
    private Paint mBackPaint = new Paint();


    public YublProgressView(Context pContext) {
        super(pContext);
        init(pContext);
    }

    public YublProgressView(Context pContext, AttributeSet attrs) {
        super(pContext, attrs);
        init(pContext);
    }

    public void setProgress(final float pProgress) {
        mProgress = pProgress;
        invalidate();
    }

    /**
     * mRect is the bounds of the arc, so it has to follow the new size or the wedge would keep the
     * old diameter.
     */
    public void setSize(int pSize) {
        mSize = pSize;
        mRect.set(0, 0, mSize, mSize);
        invalidate();
    }

    public void setForeColor(int pColor) {
        mForePaint.setColor(pColor);
        invalidate();
    }

    public void setBackColor(int pColor) {
        mBackPaint.setColor(pColor);
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are forced to EXACTLY mSize, so the view is always square.
        int wSpec = MeasureSpec.makeMeasureSpec(mSize, MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(mSize, MeasureSpec.EXACTLY);

        super.onMeasure(wSpec, hSpec);
    }

    @Override
    protected void onDraw(Canvas pCanvas) {
        //Draw back circle
        pCanvas.drawCircle(mSize / 2, mSize / 2, mSize / 2, mBackPaint);

        //Clip a path
        mPath.reset();
        mPath.moveTo(mSize / 2, mSize / 2);
        // The wedge begins with the line from the centre up to 12 o'clock, and the arc starts at
        // 270 degrees to meet it; for example a progress of 0.25 sweeps 90 degrees, ending at 3
        // o'clock.
        mPath.rLineTo(0, -mSize / 2);
        mPath.addArc(mRect, 270, 360 * mProgress);
        mPath.lineTo(mSize / 2, mSize / 2);

        //Draw clipped fore color
        pCanvas.drawPath(mPath, mForePaint);
        super.onDraw(pCanvas);
    }


    private void init(Context pContext) {
        mContext = pContext;

        // Default size comes from the pie chart dimension resource and can be changed with
        // setSize.
        this.mSize = getResources().getDimensionPixelSize(R.dimen.progress_bar_size_pie_chart);

        mForePaint.setStyle(Paint.Style.FILL);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(getResources().getColor(R.color.pie_chart));

        mBackPaint.setStyle(Paint.Style.FILL);
        mBackPaint.setAntiAlias(true);
        // Background is transparent by default, so only the wedge shows until setBackColor is
        // called.
        mBackPaint.setColor(getResources().getColor(android.R.color.transparent));

        mRect.set(0, 0, mSize, mSize);

    }
}

/*
 * Turns the pullable watermark into a timestamp: the collapsed circle shows a short relative time,
 * and pulling reveals the full formatted date. init builds a translucent circle holding the short
 * text as the foreground view, and wraps the long text in a MaskView as the underlying view.
 * setDate fills both texts. The long text is padded on the side the pill grows from, that padding
 * is reapplied when the pull type changes, and onLayout keeps the circle at the moving end of a
 * right pull.
 */
package com.dorvania.framework.views.yubl.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.framework.utils.FormattingUtils;
import com.dorvania.framework.views.MaskView;
import com.dorvania.yubl.R;

import java.util.Date;

public class YublTimestampView extends YublPullableIconView {

    private static final String TAG = YublTimestampView.class.getSimpleName();
    private TextView mLongView;
    private TextView mShortView;
    /**
     * Fill paint for the foreground circle, separate from the parent's pill paint.
     */
    private Paint mPaint = new Paint();


    public YublTimestampView(Context pContext, PullType pPullType) {
        super(pContext, pPullType);
        init(pContext);
    }

    public void setContentDescriptionPrefix(String wrapperTitle) {
    }

    public void setDate(Date date) {
        mShortView.setText(FormattingUtils.shortTimeDiff(getResources(), date));
        mLongView.setText(FormattingUtils.formatYublTimestampDate(date));
    }

    @Override
    public void setPullType(PullType pullType) {
        super.setPullType(pullType);
        setPadding(getContext());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only when the bounds change, the foreground icon is laid out as a height-sized square,
        // moved to x pullLength for a right pull so it sits at the pill's right end.
        if (changed) {
            int height = b - t;
            int xCoord = 0;

            if (this.pullLength != 0 && this.pullType == PullType.PULL_RIGHT) {
                xCoord = this.pullLength;
            }
            foreView.layout(xCoord, 0, xCoord + height, height);
        }
    }

    @Override
    protected void handleClick() {}

    private void init(Context pContext) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x803D3D3D);

        RelativeLayout foreIconView = new RelativeLayout(pContext) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // Sized from the outer view's measured height rather than its own, one pixel short
                // so the circle stays in bounds.
                int sqSide = YublTimestampView.this.getMeasuredHeight() - 1;
                float half = sqSide/2f;
                canvas.drawCircle(half, half, half, mPaint);
            }
        };
        foreIconView.setWillNotDraw(false);

        mShortView = new TextView(pContext);
        mShortView.setText("12h");
        mShortView.setTextSize(12.5f);
        mShortView.setSingleLine(true);
        mShortView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mShortView.setGravity(Gravity.CENTER);
        mShortView.setTextColor(pContext.getResources().getColor(android.R.color.white));

        foreIconView.addView(mShortView);

        mLongView = new TextView(pContext);
        mLongView.setTextSize(12.5f);
        mLongView.setSingleLine(true);
        mLongView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPadding(pContext);
        mLongView.setGravity(Gravity.CENTER);
        mLongView.setTextColor(pContext.getResources().getColor(android.R.color.white));

        // The underlying view is added before the foreground view, so the circle is drawn on top
        // of the date text.
        setUnderlyingView(new MaskView(pContext, mLongView));
        setForeView(foreIconView);
    }

    private void setPadding(Context pContext) {
        // Half of watermark_size; e.g. 64 px gives 32 px of left padding for PULL_LEFT or right
        // padding for PULL_RIGHT, and no padding for PULL_NONE.
        int p = pContext.getResources().getDimensionPixelOffset(R.dimen.watermark_size) / 2;
        mLongView.setPadding(
                this.pullType.equals(PullType.PULL_LEFT) ? p : 0,
                0,
                this.pullType.equals(PullType.PULL_RIGHT) ? p : 0,
                0);
    }
}

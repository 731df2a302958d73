/*
 * Draws a filled shape with a blurred inner edge over the ImageView's own content, using a paint
 * with an INNER BlurMaskFilter on a software layer. The shape is set by the two-argument
 * constructor or setShape and defaults to ROUNDED_RECT. onMeasure sizes the rect that the
 * rounded-rectangle branch draws, while RECT and CIRCLE read the canvas size at draw time.
 */
package com.dorvania.app.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorvania.yubl.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ShadowView extends ImageView {

    public static final int CIRCLE = 0;
    public static final int RECT = 1;
    public static final int ROUNDED_RECT = 2;

    /**
     * Source-only annotation that lets lint check that ints passed as a shape are one of the three
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CIRCLE, RECT, ROUNDED_RECT})
    @interface Shape {
    }

    @Shape
    private int shape = ROUNDED_RECT;
    /**
     * Blur radius in pixels, read from a dimension resource.
     */
    private int shadowBoundsSize;
    private int width;
    private int height;
    private Paint paint;
    private RectF rect;
    private int roundedRectCornerRadius;

    public ShadowView(@NonNull Context context, @Shape int shape) {
        super(context);
        initialise(context);
        // Assigned after initialise, which does not read shape.
        this.shape = shape;
    }

    public ShadowView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        initialise(context);
    }

    public ShadowView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialise(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ShadowView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialise(context);
    }

    public void setShape(@Shape int shape) {
        this.shape = shape;
        // Only a redraw is requested, since the shape does not affect the measured size.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The rounded rect follows the measured dimensions.
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        rect.set(0, 0, width, height);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // The image is drawn first so the shadow shape lies on top of it.
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        if (shape == RECT) {
            canvas.drawRect(0, 0, width, height, paint);
        } else if (shape == ROUNDED_RECT) {
            canvas.drawRoundRect(rect, roundedRectCornerRadius, roundedRectCornerRadius, paint);
        } else {
            // Centre and radius come from the width alone; a 100x60 view gives a circle centred at
            // (50, 50) with radius 50.
            canvas.drawCircle(width / 2, width / 2, width / 2, paint);
        }
    }

    private void initialise(@NonNull Context context) {
        // Software layer so the blur mask filter is drawn
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        rect = new RectF();

        shadowBoundsSize = getResources().getDimensionPixelSize(R.dimen.yubl_element_shadow_blur_size);
        roundedRectCornerRadius = getResources().getDimensionPixelSize(R.dimen.yubl_element_rounded_rect_corner_radius);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // INNER blurs only inside the shape's edge, leaving nothing drawn outside it.
        paint.setMaskFilter(new BlurMaskFilter(shadowBoundsSize, BlurMaskFilter.Blur.INNER));
        paint.setColor(ContextCompat.getColor(context, R.color.yubl_element_shadow));
    }
}

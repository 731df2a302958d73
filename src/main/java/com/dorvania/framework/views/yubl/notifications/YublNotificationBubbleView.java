/*
 * A speech-bubble avatar: a filled circle with a downward-pointing triangle in one colour, and the
 * user's profile image centred over the circle. The view measures itself bubbleSize wide and 1.5
 * times that high, which leaves room below the circle for the triangle's tip. setUser sizes and
 * places the image, starts its load, then posts a redraw to the UI thread through the Activity the
 * context is cast to.
 */
package com.dorvania.framework.views.yubl.notifications;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

public class YublNotificationBubbleView extends FrameLayout {
    private ImageView imageView;

    private Path mPath = new Path();
    private Paint mPaint = new Paint();
    private Point mPtA = new Point();
    private Point mPtB = new Point();
    private Point mPtC = new Point();
    private int bubbleSize;
    private int bubbleImageSize;
    private String TAG = YublNotificationBubbleView.class.getSimpleName();

    public YublNotificationBubbleView(final Context context, User user) {
        super(context);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

        imageView = new ImageView(context);

        addView(imageView);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(context, R.color.vote_button_bubble_background));
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPath.setFillType(Path.FillType.EVEN_ODD);

        bubbleSize = context.getResources().getDimensionPixelSize(R.dimen.bubble_size);
        bubbleImageSize = context.getResources().getDimensionPixelSize(R.dimen.bubble_image_size);
        setUser(user);

        setWillNotDraw(false);
    }

    public void setUser(final User user) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // addView gave the image view default layout params, so this object exists; its width and
        // height are overwritten to make the image square.
        layoutParams.width = layoutParams.height = bubbleImageSize;
        imageView.setLayoutParams(layoutParams);

        ImageLoader.loadUserProfileImage(user, bubbleImageSize, imageView);

        // With bubbleSize 48 and image size 40, padding is 4, so the image spans 4 to 44 on both
        // axes and is centred in the circle.
        int padding = (bubbleSize - bubbleImageSize) / 2;

        int x = padding;
        int y = padding;

        imageView.setX(x);
        imageView.setY(y);

        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    // The redraw goes through the Activity's UI thread so that setUser can be
                    // called from another thread; the context must be an Activity for the cast to
                    // work.
                    invalidate();
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 1.5 times the width: with bubbleSize 48 the view is 48 by 72.
        super.onMeasure(MeasureSpec.makeMeasureSpec(bubbleSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) (1.5f * bubbleSize), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        int w = getMeasuredWidth();
        float radius = w / 2f;

        // The triangle's base spans the full width at 1.23 radii down, below the circle's centre.
        // Its tip sits at radius plus width, which is the bottom edge. With width 48: the radius
        // is 24, the base is at y 29, and the tip is at (24, 72).
        mPtA.set(0, (int) (radius * 1.23f));
        mPtB.set(w, (int) (radius * 1.23f));
        mPtC.set((int) radius, (int) radius + w);

        mPath.reset();
        mPath.moveTo(mPtA.x, mPtA.y);
        mPath.lineTo(mPtB.x, mPtB.y);
        mPath.lineTo(mPtC.x, mPtC.y);
        mPath.lineTo(mPtA.x, mPtA.y);
        mPath.close();

        // The circle and the triangle use the same paint, so they merge into one bubble shape.
        canvas.drawCircle(radius, radius, radius, mPaint);
        canvas.drawPath(mPath, mPaint);

    }
}

/*
 * A pill-shaped counter badge: it paints a rounded rectangle behind a TextSwitcher that animates
 * from the old text to the new. The text slides up when the count rises, and down when the count
 * falls or an error mark is shown. setCounter formats the count, measures the text with the
 * switcher's TextView and recomputes the pill width, which onDraw centres inside the fixed
 * maxWidth by diameter box. Clicks go to an optional listener, and the showingError flag lets a
 * later setCounter with an unchanged count replace the error mark.
 */
package com.dorvania.framework.views.yubl.notifications;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorvania.framework.interfaces.INotificationBadgeListener;
import com.dorvania.framework.utils.FormattingUtils;
import com.dorvania.yubl.R;

public class YublNotificationBadgeView extends FrameLayout {
    public static final float BADGE_TEXTSIZE = 14;

    private String TAG = YublNotificationBadgeView.class.getSimpleName();
    private Paint paint = new Paint();
    /**
     * Field initialisers run after the FrameLayout constructor, so getContext() already returns
     * the context here.
     */
    private int badgeColor = ContextCompat.getColor(getContext(), R.color.vote_button_badge_background);
    private int badgeLabelColor = ContextCompat.getColor(getContext(), R.color.vote_button_badge_text);;

    private Path path = new Path();
    private RectF rect = new RectF();
    /**
     * diameter is the pill height and smallest width, maxWidth the largest width, and padding the
     * space added to the text width; all three are pixels read from dimension resources.
     */
    private int diameter;
    private int maxWidth;
    private int padding;

    private int count;
    /**
     * The pill width stays 0 until setCounter or setErrorCounter sets it, so until then onDraw
     * builds a zero-width rectangle.
     */
    private int width;
    private boolean showingError;

    private TextView textView;
    private TextSwitcher textSwitcher;
    private Animation animUpIn, animUpOut, animDownIn, animDownOut;
    private INotificationBadgeListener badgeListener;

    public void setBadgeListener(INotificationBadgeListener badgeListener) {
        this.badgeListener = badgeListener;
    }

    public YublNotificationBadgeView(final Context context) {
        super(context);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (badgeListener != null) {
                    badgeListener.onBadgeClick();
                }
            }
        });

        diameter = context.getResources().getDimensionPixelSize(R.dimen.badge_diameter);
        maxWidth = context.getResources().getDimensionPixelOffset(R.dimen.badge_max_width);
        padding = context.getResources().getDimensionPixelSize(R.dimen.badge_padding);

        // The view sizes itself as a maxWidth by diameter box, and the pill is drawn inside that
        // box.
        LayoutParams lp = new LayoutParams(maxWidth, diameter);
        setLayoutParams(lp);
        // FrameLayout skips onDraw by default; clearing this flag lets the background pill paint.
        setWillNotDraw(false);

        textSwitcher = new TextSwitcher(context);
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {

                // TextSwitcher calls the factory once for each of its two children, so textView
                // ends up holding the last one made. Both children share size, colour and gravity,
                // so measuring text with either gives the same width.
                textView = new TextView(context);
                textView.setTextSize(BADGE_TEXTSIZE);
                textView.setTextColor(getBadgeLabelColor());
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return textView;
            }
        });
        textSwitcher.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(textSwitcher);

        animUpIn = AnimationUtils.loadAnimation(context, R.anim.enter_from_bottom);
        animUpOut = AnimationUtils.loadAnimation(context, R.anim.exit_from_top);
        animDownIn = AnimationUtils.loadAnimation(context, R.anim.enter_from_top);
        animDownOut = AnimationUtils.loadAnimation(context, R.anim.exit_from_bottom);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public int getCounter() {
        return count;
    }

    public void setCounter(int value) {
        // Equal values return early, so nothing animates and the width is not recomputed, unless
        // the error mark is showing.
        if (count == value && !showingError) {
            return;
        }
        showingError = false;

        // Going from 5 to 12 slides the new text in from the bottom and the old text out the top.
        // Going from 12 to 5, or staying at the same value after an error, uses the downward pair.
        if (count < value) {
            textSwitcher.setInAnimation(animUpIn);
            textSwitcher.setOutAnimation(animUpOut);
        } else {
            textSwitcher.setInAnimation(animDownIn);
            textSwitcher.setOutAnimation(animDownOut);
        }

        count = value;

        String text = FormattingUtils.shortNumberExpression(count);
        textSwitcher.setText(text);

        // The listener returns false, so touches on the switcher are not consumed here.
        textSwitcher.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;

            }
        });

        // The width is the text width plus padding, clamped between diameter and maxWidth. With
        // diameter 20, maxWidth 60 and padding 10: text 6 px wide gives 16, raised to 20; 30 px
        // gives 40; 70 px gives 80, cut to 60.
        width = Math.max(diameter, Math.min(maxWidth, calculateTextWidth(text) + padding));
        invalidate();
    }

    /**
     * Shows "!" with the downward animation and sets showingError, so the next setCounter updates
     * even for the same count. Nothing here calls invalidate.
     */
    public void setErrorCounter() {
        textSwitcher.setInAnimation(animDownIn);
        textSwitcher.setOutAnimation(animDownOut);
        textSwitcher.setText("!");
        showingError = true;
        textSwitcher.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;

            }
        });
        // The width is only set while still 0, so after a count has been shown the pill keeps that
        // count's width.
        if (width == 0) {
            width = diameter;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(getBadgeColor());
        // Centres the pill horizontally: with maxWidth 60 and width 40, offset is 10 and the
        // rectangle spans 10 to 50.
        int offset = (maxWidth - width) / 2;
        rect.set(offset, 0, width + offset, diameter);
        path.reset();
        // A corner radius of half the diameter gives round ends, so at the minimum width the pill
        // is a circle.
        path.addRoundRect(rect, diameter / 2, diameter / 2, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    /**
     * Subclasses can override these getters to change the colours; the label colour is read when
     * the switcher's TextViews are created in the constructor.
     */
    protected int getBadgeColor() {
        return badgeColor;
    }

    protected int getBadgeLabelColor() {
        return badgeLabelColor;
    }

    /**
     * Returns pixel width of given string.
     */
    private int calculateTextWidth(@NonNull final String text) {
        Rect bounds = new Rect();
        // Uses the TextView's paint, so the result follows its text size; getTextBounds gives the
        // tight bounds of the glyphs, not their advance width.
        textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }
}

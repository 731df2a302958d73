/*
 * Draws a selectable round option from a ShadowView, a plain View carrying a BorderShapeDrawable
 * oval, and a TextElementView fitted inside the circle. setElement takes the background colour and
 * text and rebuilds the drawable. setElementSelected then runs two animations together: a colour
 * fade between that colour and a darker shade, and a ring margin animation. A short delay after
 * the ring ends, a spring bounces the margin back up to its full value. Selection is ignored while
 * the colour is 0 and waits for the first layout while the width is 0, because the ring size is a
 * share of the width.
 */
package com.dorvania.app.views.yubl.elements;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.facebook.rebound.Spring;
import com.dorvania.app.utils.ViewUtils;
import com.dorvania.app.views.ShadowView;
import com.dorvania.app.views.yubl.YublViewUtils;
import com.dorvania.app.views.yubl.drawable.BorderShapeDrawable;
import com.dorvania.app.views.yubl.interactions.Springs;
import com.dorvania.app.views.yubl.model.Element;
import com.dorvania.yubl.R;

/**
 * Simple View to wrap a a Text element view so that we can have add a coloured background
 * image to the text element
 */
public class RadioOptionElementView extends FrameLayout implements YublElementView, Selectable, ElementShadow {
    private static final float TEXT_ELEMENT_CHILD_PADDING = 0.05f;
    private static final float DEFAULT_BORDER_SPRING_MAX_VALUE = 0.8f;
    private static final float RING_BORDER_SCALE = 0.07f;
    /**
     * The pause between the end of the ring animation and the start of the border spring.
     */
    private static final int RING_BOUNCE_ANIMATION_DELAY_MILLIS = 100;
    private final Springs springs;

    private final int shadowSize;
    private final String contentDescription;
    private final int animationTime;

    private ShadowView shadowView;
    private View optionBackground;
    private BorderShapeDrawable buttonDrawable;
    private TextElementView textElementView;
    @ColorInt
    private int backgroundColour = 0x00000000;
    private Spring buttonSpring;
    /**
     * The last ring margin set by the ring animation; the spring listener scales this stored value
     * instead of reading it back from the drawable.
     */
    private int currentDrawableMargin;


    public RadioOptionElementView(@NonNull final Context context,
                                  @NonNull final Springs springs,
                                  @NonNull final String contentDescription) {
        super(context);
        this.springs = springs;
        shadowSize = getResources().getDimensionPixelSize(R.dimen.yubl_element_shadow_size);
        // The spring is fetched before the child views exist; its listener touches shadowView and
        // buttonDrawable only when it fires, which happens only after doElementSelected.
        initialiseSpring();

        addChildViews(context);

        setClipChildren(false);
        setClipToPadding(false);

        this.contentDescription = contentDescription;
        animationTime = getResources().getInteger(R.integer.animation_time_radio_element_selection);
    }

    @Override
    public void setRotation(final float rotation) {
        textElementView.setRotation(rotation);
    }

    @Override
    public void setElement(@NonNull final Element element) {
        backgroundColour = YublViewUtils.getBackgroundColour(element);
        textElementView.setElement(element);
        initialiseBackground();
    }

    @Override
    public int getShape() {
        return 1;
    }

    @Override
    public void setElementSelected(final boolean selected) {
        if (backgroundColour != 0) {
            // A width of 0 means no layout has happened yet, and getRingAnimation would then
            // compute a ring size of 0.
            if (getWidth() != 0) {
                doElementSelected(selected);
            } else {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the deferred selection runs on one
                        // layout pass only and not on every later one.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        doElementSelected(selected);
                    }
                });
            }
        }
    }

    @Override
    public void scaleShadow(final float scale) {
        shadowView.setScaleX(scale);
        shadowView.setScaleY(scale);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Example with shadowSize 10 and a width spec of 100: width 120 and height 130; the shadow
        // gets 120 by 120 and the background 100 by 100, because three shadow sizes come off the
        // height.
        final int width = MeasureSpec.getSize(widthMeasureSpec) + (shadowSize * 2);
        final int height = MeasureSpec.getSize(widthMeasureSpec) + (shadowSize * 3);

        final int shadowSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        shadowView.measure(shadowSpec, shadowSpec);

        final int backgroundWidth = width - (shadowSize * 2);
        final int backgroundHeight = height - (shadowSize * 3);
        final int backgroundWidthSpec = MeasureSpec.makeMeasureSpec(backgroundWidth, MeasureSpec.EXACTLY);
        final int backgroundHeightSpec = MeasureSpec.makeMeasureSpec(backgroundHeight, MeasureSpec.EXACTLY);

        optionBackground.measure(backgroundWidthSpec, backgroundHeightSpec);

        // Sizes the text from the circle with one more shadow size removed; if that gives 60, 10
        // percent (6) is taken off for a 54 by 54 child.
        final int textElementSize = (int) YublViewUtils.getSmallestSquareSizeFromCircle(backgroundWidth - shadowSize);
        final int textElementSizePadding = (int) (textElementSize * TEXT_ELEMENT_CHILD_PADDING * 2f);
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(textElementSize - textElementSizePadding, MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(textElementSize - textElementSizePadding, MeasureSpec.EXACTLY);

        textElementView.measure(childWidthSpec, childHeightSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int buttonSize = right - left - (shadowSize * 2);
        final int textElementSize = (int) YublViewUtils.getSmallestSquareSizeFromCircle(buttonSize - shadowSize);
        // Only half the measure padding is added here, so the 54 pixel child from onMeasure sits
        // centred in the 60 pixel square.
        final int textElementSizePadding = (int) (textElementSize * TEXT_ELEMENT_CHILD_PADDING);

        // Center the text element in the available space, and remove the child padding size to account for
        // the padding 'wasted' in onMeasure
        final int childXPos = ((buttonSize - textElementSize) / 2) + textElementSizePadding + shadowSize;
        // Continuing the example, buttonSize 100 gives x = 20 + 3 + 10 = 33 and y = 20 + 3 = 23;
        // only x adds shadowSize, matching the background shifted right.
        final int childYPos = ((buttonSize - textElementSize) / 2) + textElementSizePadding;

        // setX and setY fix the final positions, whatever the margins given in addChildViews
        // produced in the frame layout.
        textElementView.setX(childXPos);
        textElementView.setY(childYPos);

        shadowView.setY(shadowSize);
        optionBackground.setX(shadowSize);
    }

    private void doElementSelected(final boolean selected) {
        optionBackground.setBackground(buttonDrawable);

        final ValueAnimator backgroundAnimator = getBackgroundAnimation(
                selected);
        backgroundAnimator.addUpdateListener(animation -> buttonDrawable.setButtonColour((int) animation.getAnimatedValue()));
        backgroundAnimator.setDuration(animationTime);

        ValueAnimator ringAnimation = getRingAnimation(selected);
        ringAnimation.setDuration(animationTime);
        // Each ring value is stored as well as applied, so the later spring can scale the final
        // margin.
        ringAnimation.addUpdateListener(animation -> updateBorderMargin((int) animation.getAnimatedValue()));
        // Start the border bounce a short delay after the ring animation ends
        ringAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                RadioOptionElementView.this.postDelayed(() -> beginBorderSpring(), RING_BOUNCE_ANIMATION_DELAY_MILLIS);
            }
        });

        // The fade and the ring start together and share animationTime, so both finish at the same
        // moment.
        AnimatorSet set = new AnimatorSet();
        set.play(backgroundAnimator).with(ringAnimation);
        set.start();
    }

    private void addChildViews(@NonNull final Context context) {
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The background and the text view both take these margins, inset by one shadow size on
        // every side.
        params.setMargins(shadowSize, shadowSize, shadowSize, shadowSize);

        shadowView = new ShadowView(context, 0);
        addView(shadowView);

        optionBackground = new View(context);
        optionBackground.setLayoutParams(params);
        addView(optionBackground);

        textElementView = new TextElementView(context);
        // The Button view classes take care of drawing the background, so don't draw it in the
        // TextElement class
        textElementView.drawBackground(false);
        textElementView.setLayoutParams(params);
        addView(textElementView);
    }

    private void initialiseBackground() {
        // Builds a fresh drawable on each setElement with the current colour; doElementSelected
        // animates this same instance.
        buttonDrawable = new BorderShapeDrawable(new OvalShape(), backgroundColour);
        optionBackground.setBackground(buttonDrawable);
    }

    private void updateBorderMargin(final int currentDrawableMargin) {
        this.currentDrawableMargin = currentDrawableMargin;
        buttonDrawable.setColourMargin(currentDrawableMargin);
    }

    @SuppressWarnings("WeakerAccess")
    final void beginBorderSpring() {
        // Jumping to 0.8 and easing to 1 grows the margin from 80 percent of the ring to its full
        // size, for example from 6.4 to 8 pixels on an 8 pixel ring, with spring bounce.
        buttonSpring.setCurrentValue(DEFAULT_BORDER_SPRING_MAX_VALUE);
        buttonSpring.setEndValue(1);
    }

    private void initialiseSpring() {
        buttonSpring = springs.getElementBorderBounceSpring();
        buttonSpring.addListener(new Springs.TouchBounceSpringListener(this,
                1.0f,
                DEFAULT_BORDER_SPRING_MAX_VALUE) {
            @Override
            public void onSpringActivate(final Spring spring) {
                super.onSpringActivate(spring);
                shadowView.setVisibility(VISIBLE);
            }

            @Override
            public void onSpringUpdate(@NonNull final Spring spring) {
                final float value = (float) spring.getCurrentValue();
                final float margin = value * currentDrawableMargin;
                buttonDrawable.setColourMargin(margin);
            }
        });
    }

    private ValueAnimator getBackgroundAnimation(final boolean justVoted) {
        final int darkColour = ViewUtils.darkenStandardColour(getResources(), backgroundColour);
        // Selecting fades from the element colour to its darker shade; deselecting runs the
        // reverse.
        final int startColour = justVoted ? backgroundColour : darkColour;
        final int endColour = justVoted ? darkColour : backgroundColour;
        return ValueAnimator.ofObject(new ArgbEvaluator(), startColour, endColour);
    }

    private ValueAnimator getRingAnimation(final boolean justVoted) {
        // The ring is 7 percent of the view width, truncated: a 120 pixel view gives 8, so
        // selecting grows the ring from 0 to 8 and deselecting shrinks it from 8 to 0.
        final int maxBorderSize = (int) (getWidth() * RING_BORDER_SCALE);
        final int currentRingSize = justVoted ? 0 : maxBorderSize;
        return ValueAnimator.ofInt(currentRingSize, justVoted ? maxBorderSize : 0);
    }
}

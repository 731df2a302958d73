/*
 * Builds a round button element from a ShadowView behind an ImageView. The icon comes from the
 * given style, and the circle background is tinted with the style's colour, or with the element's
 * colour when that is not 0. onMeasure sizes both children from the width spec plus room for the
 * shadow. onLayout then shifts the shadow down and the image right by one shadow size. No
 * background is drawn until setElement has run.
 */
package com.dorvania.app.views.yubl.elements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvania.app.utils.ViewUtils;
import com.dorvania.app.views.ShadowView;
import com.dorvania.app.views.yubl.YublViewUtils;
import com.dorvania.app.views.yubl.interactions.Springs;
import com.dorvania.app.views.yubl.model.Element;
import com.dorvania.framework.utils.StyleUtils;
import com.dorvania.yubl.R;

public class ButtonElementView extends FrameLayout implements YublElementView, Selectable, ElementShadow {
    private static final float BADGE_IMAGE_PADDING = 0.25f;

    private final int shadowSize;
    private final String contentDescription;

    private ImageView imageView;
    private ShadowView shadowView;
    /**
     * A resolved colour int, not a resource id; 0 means neither the style nor an element has
     * supplied one yet.
     */
    private int backgroundColour;
    private final Springs springs;


    public ButtonElementView(@NonNull final Context context, @StyleRes final int style, @NonNull final Springs springs,
                             @NonNull final String contentDescription) {
        super(context);
        this.springs = springs;
        this.contentDescription = contentDescription;
        shadowSize = getResources().getDimensionPixelSize(R.dimen.yubl_element_shadow_size);

        addViews(context);

        setClipChildren(false);
        setClipToPadding(false);

        // 0 is the default fallback colour so we will set to 0 if the style is not found
        final int colourRes = StyleUtils.getColour(context, style, android.R.attr.background, 0);
        // getColour yields a colour resource id, which is resolved to a colour int here; with the
        // 0 fallback the colour stays 0.
        backgroundColour = colourRes == 0 ? 0 : ContextCompat.getColor(context, colourRes);

        // -1 marks a style without a src drawable, which leaves the image empty.
        int imageResource = StyleUtils.getDrawable(context, style, android.R.attr.src, -1);
        if (imageResource != -1) {
            imageView.setImageResource(imageResource);
        }
    }

    @Override
    public void setRotation(float rotation) {
        // Only the image turns, because super.setRotation is never called, so the frame and its
        // shadow keep their orientation.
        imageView.setRotation(rotation);
    }

    @Override
    public void setElement(@NonNull final Element element) {
        final int elementBgColour = YublViewUtils.getBackgroundColour(element);

        // An element colour of 0 keeps the style colour, so a missing element colour never blanks
        // the tint.
        if (elementBgColour != 0) {
            backgroundColour = elementBgColour;
        }

        setBackground();
    }

    @Override
    public int getShape() {
        return 1;
    }

    @Override
    public void setElementSelected(final boolean selected) {
        springs.touchUpBounceAnimation(Springs.TouchBounceSpringListener.getTouchUpListener(this));
    }

    @Override
    public void scaleShadow(final float scale) {
        shadowView.setScaleX(scale);
        shadowView.setScaleY(scale);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example with shadowSize 10 and a width spec of 100: width 120, height 130, padding 30 +
        // 20 = 50; the shadow is measured 120 by 120 and the image 100 by 100.
        int width = MeasureSpec.getSize(widthMeasureSpec) + (shadowSize * 2);
        int height = MeasureSpec.getSize(widthMeasureSpec) + (shadowSize * 3);

        int padding = (int) (width * BADGE_IMAGE_PADDING) + (shadowSize * 2);

        int shadowSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        shadowView.measure(shadowSpec, shadowSpec);

        int backgroundWidth = width - (shadowSize * 2);
        int backgroundHeight = height - (shadowSize * 2) - shadowSize;
        int backgroundWidthSpec = MeasureSpec.makeMeasureSpec(backgroundWidth, MeasureSpec.EXACTLY);
        int backgroundHeightSpec = MeasureSpec.makeMeasureSpec(backgroundHeight, MeasureSpec.EXACTLY);

        imageView.measure(backgroundWidthSpec, backgroundHeightSpec);
        // Insets the icon inside its circle by a quarter of the full width plus two shadow sizes.
        imageView.setPadding(padding, padding, padding, padding);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // These offsets use the extra width and height added in onMeasure, so the shadow shows
        // below the image circle.
        shadowView.setY(shadowSize);
        imageView.setX(shadowSize);
    }

    private void addViews(@NonNull final Context context) {
        shadowView = new ShadowView(context, 0);
        addView(shadowView);

        imageView = new ImageView(context);
        addView(imageView);
    }

    private void setBackground() {
        // Tints the circle drawable for each selector state with the current colour; each
        // setElement call replaces the previous background.
        final Drawable drawable = ViewUtils.tintDrawableWithSelectorStates(getContext(),
                R.drawable.background_yubl_element_button_circle, backgroundColour);
        imageView.setBackground(drawable);
    }
}

/*
 * Shows a web link element as a button. A shadow view sits behind a padded container that holds
 * the title and the simplified domain label, and all of these are inflated once in the
 * constructor. setElement applies the background tint, then the labels, then the text colours,
 * then the sizing. Sizing reads textColourChanged, which updateTextColours sets, so that order
 * matters. Touch handling in preAnimateClick moves a spring from the Springs source toward 0.85
 * while the button is pressed and back to 1 on release, and it hides the shadow meanwhile.
 * onMeasure and onLayout enlarge the view by the shadow size and offset the shadow according to
 * the current rotation.
 */
package com.dorvania.app.views.yubl.elements;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.rebound.Spring;
import com.dorvania.app.utils.ViewUtils;
import com.dorvania.app.views.AutoResizeTextView;
import com.dorvania.app.views.ShadowView;
import com.dorvania.app.views.recycler.Recyclable;
import com.dorvania.app.views.yubl.YublViewUtils;
import com.dorvania.app.views.yubl.interactions.Springs;
import com.dorvania.app.views.yubl.model.Element;
import com.dorvania.app.views.yubl.model.WebLinkElement;
import com.dorvania.yubl.R;

public class WebLinkElementView extends FrameLayout implements YublElementView,
        Clickable, Recyclable {

    private static final float ELEMENT_PADDING = 0.1f;
    private static final float ELEMENT_SMALL_SHADOW_MARGIN = 0.05f;

    private ShadowView shadowImageView;
    private TextView linkView;
    private ViewGroup webLinkViewElement;
    private AutoResizeTextView titleView;
    private boolean textColourChanged = false;
    private Spring touchBounceSpring;
    private final Springs springs;
    /**
     * Pixel size taken from a dimension resource. Both onMeasure and onLayout use it to compute
     * the extra room and the shadow offsets.
     */
    private int shadowSize;

    public WebLinkElementView(@NonNull Context context, @NonNull Springs springs) {
        super(context);
        this.springs = springs;
        shadowSize = getResources().getDimensionPixelSize(R.dimen.yubl_element_shadow_size);
        initialiseSprings();
        // Turned off so that the shadow can still be drawn when onLayout moves it to negative or
        // overflowing positions.
        setClipChildren(false);
        setClipToPadding(false);
        initialiseLayout(context);
    }

    @Override
    public void setElement(@NonNull Element element) {
        // Throws unless the element is a WebLinkElement.
        initialiseElement((WebLinkElement) element);
    }

    @Override
    public int getShape() {
        return 0;
    }

    @Override
    public void animateClick() {
    }

    @Override
    public void preAnimateClick(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 0.85 is the pressed end of the range given to the spring's listener in
            // initialiseSprings.
            touchBounceSpring.setEndValue(0.85f);
            shadowImageView.setVisibility(View.GONE);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchBounceSpring.setEndValue(1.0);
            shadowImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handlesClicks() {
        return true;
    }

    @Override
    public boolean clickHandled(MotionEvent event) {
        int action = event.getAction();
        // Returns true for down, up and cancel. Any other action, such as a move, returns false.
        return action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_CANCEL;
    }

    @Override
    @NonNull
    public String type() {
        return "webLinkButton";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three shadow sizes are added on each axis. For example, a width of 200 with a shadowSize
        // of 10 gives 230.
        int desiredSize = MeasureSpec.getSize(widthMeasureSpec) + (shadowSize * 3);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec) + (shadowSize * 3);

        int newWidthSpec = MeasureSpec.makeMeasureSpec(desiredSize,
                MeasureSpec.EXACTLY);
        int newHeightSpec = MeasureSpec.makeMeasureSpec(desiredSize,
                MeasureSpec.EXACTLY);

        shadowImageView.measure(newWidthSpec, newHeightSpec);

        // The inset is the smaller of shadowSize and 5% of the size. For 230, min(10, 11.5) gives
        // 10, so the content is measured at 210.
        int margin = (int) Math.min(shadowSize, desiredSize * ELEMENT_SMALL_SHADOW_MARGIN);

        newWidthSpec = MeasureSpec.makeMeasureSpec(desiredSize - (margin * 2),
                MeasureSpec.EXACTLY);
        newHeightSpec = MeasureSpec.makeMeasureSpec(desiredSize - (margin * 2),
                MeasureSpec.EXACTLY);

        webLinkViewElement.measure(newWidthSpec, newHeightSpec);
        // The padding is 10% of the enlarged size, which is 23 px for 230.
        int padding = (int) (desiredSize * ELEMENT_PADDING);
        webLinkViewElement.setPadding(padding, padding, padding, padding);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredSize, MeasureSpec.EXACTLY);
        // The view's own height uses desiredHeight, while its width uses desiredSize.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int shadowMargin;

        // For example, with right - left = 230 and a shadowSize of 10, size is 240 and the margin
        // is min(10, 12) = 10, so the shadow moves by 20 px.
        int size = (right - left) + shadowSize;

        shadowMargin = (int) Math.min(shadowSize, size * ELEMENT_SMALL_SHADOW_MARGIN);

        // The rotation is truncated to an int and sorted into quadrants. Anything outside 0 to
        // 270, including negative angles, takes the final branch.
        int rotation = (int) getRotation();
        int xPos;
        int yPos;
        if (rotation >= 0 && rotation < 90) {
            xPos = shadowMargin * 2;
            yPos = shadowMargin * 2;
        } else if (rotation >= 90 && rotation < 180) {
            xPos = -shadowMargin * 2;
            yPos = shadowMargin * 2;
        } else if (rotation >= 180 && rotation < 270) {
            xPos = -shadowMargin * 2;
            yPos = -shadowMargin * 2;
        } else {
            xPos = -shadowMargin * 2;
            yPos = shadowMargin * 2;
        }
        shadowImageView.setX(xPos);
        shadowImageView.setY(yPos);
    }

    private void initialiseSprings() {
        // The listener is given this view, so it is attached once per instance in the constructor.
        touchBounceSpring = springs.getElementTouchBounceSpring();
        touchBounceSpring.addListener(
                new Springs.TouchBounceSpringListener(this, 1f, 0.85f));
        // Starts at 1.0, the same end value that ACTION_UP and ACTION_CANCEL set.
        touchBounceSpring.setCurrentValue(1f);
    }

    private void initialiseLayout(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_link_element, this);
        shadowImageView = (ShadowView) findViewById(R.id.link_element_shadow);
        shadowImageView.setShape(1);
        webLinkViewElement = (ViewGroup) findViewById(R.id.link_element_web_link);
        titleView = (AutoResizeTextView) findViewById(R.id.link_element_title);
        linkView = (TextView) findViewById(R.id.link_element_url);
    }

    private void initialiseElement(@NonNull WebLinkElement webLinkElement) {
        setBackground(webLinkElement);
        setElementLabels(webLinkElement);
        updateTextColours(webLinkElement);
        // Runs last, because it tints the icon according to the flag that updateTextColours has
        // just set.
        setViewSizing(webLinkElement);
    }

    private void setViewSizing(@NonNull WebLinkElement element) {
        float linkFontScaledSize =
                getScaledTextSize(element, R.dimen.web_link_element_link_default_text_size);
        linkView.setTextSize(TypedValue.COMPLEX_UNIT_PX, linkFontScaledSize);
        // The link icon bitmap is resized by scale × 4. For example, a scale of 0.5 doubles its
        // pixel size.
        Drawable drawable = createScaledDrawable(R.drawable.as_ge_weblink_linked,
                element.scale() * 4);
        // When the text switched to black, the icon is tinted black to match it.
        if (textColourChanged) {
            drawable = ViewUtils.tintDrawable(
                    drawable, ContextCompat.getColor(getContext(), R.color.black));
        }
        linkView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // The gap between the icon and the text is the keyline_1 dimension multiplied by the
        // element scale.
        int paddingPixelSize = (int) (getResources().getDimensionPixelSize(R.dimen.keyline_1)
                * element.scale());
        linkView.setCompoundDrawablePadding(paddingPixelSize);
    }

    private void setElementLabels(@NonNull WebLinkElement webLinkElement) {
        Uri uri = Uri.parse(webLinkElement.address());
        String domainSimplifier;
        // An address with no scheme, such as "example.com/x", has no host, so the whole string is
        // used instead.
        if (uri.getHost() != null) {
            domainSimplifier = uri.getHost().replace("www.", "");
        } else {
            domainSimplifier = uri.toString().replace("www.", "");
        }
        linkView.setText(domainSimplifier);
        titleView.resetTextSize(webLinkElement.text());
    }

    private void updateTextColours(@NonNull WebLinkElement webLinkElement) {
        int backgroundColour = YublViewUtils.getBackgroundColour(webLinkElement);
        int textColour = ContextCompat.getColor(getContext(), R.color.white);
        // The flag is reset on every call so that a recycled view does not keep the previous
        // element's choice.
        this.textColourChanged = false;
        // Only an exact white background switches both labels to black.
        if (backgroundColour == textColour) {
            textColour = ContextCompat.getColor(getContext(), R.color.black);
            this.textColourChanged = true;
        }
        titleView.setTextColor(textColour);
        linkView.setTextColor(textColour);
    }

    private Drawable createScaledDrawable(@DrawableRes int iconRes, float multiplier) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), iconRes);
        // The resource must be a BitmapDrawable, or this cast throws.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The sizes are truncated to int. A multiplier that gives a width or height of 0 makes
        // createScaledBitmap throw.
        return new BitmapDrawable(Bitmap.createScaledBitmap(bitmap,
                (int) (bitmap.getWidth() * multiplier),
                (int) (bitmap.getHeight() * multiplier), true));
    }

    private float getScaledTextSize(@NonNull WebLinkElement webLinkElement,
                                       @DimenRes int defaultFontSize) {
        Resources resources = getContext().getResources();
        // getDimension returns pixels as a float, so the result can be passed with
        // COMPLEX_UNIT_PX.
        float rawDefaultFontSize = resources.getDimension(defaultFontSize);
        return webLinkElement.scale() * rawDefaultFontSize;
    }

    private void setBackground(@NonNull WebLinkElement webLinkElement) {
        int backgroundColour = YublViewUtils.getBackgroundColour(webLinkElement);
        // The square button drawable is tinted with the element's background colour through
        // ViewUtils.
        Drawable drawable = ViewUtils.tintDrawableWithSelectorStates(getContext(),
                R.drawable.background_yubl_element_button_square, backgroundColour);
        webLinkViewElement.setBackground(drawable);
    }
}

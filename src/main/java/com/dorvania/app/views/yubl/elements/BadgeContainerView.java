/*
 * Wraps one yubl element view in a FrameLayout and overlays a count badge on one corner of it.
 * positionBadge takes the bounds and shapes of the other elements, marks each corner they overlap
 * or that would stick out of the yubl bounds, picks the first free corner and places the badge
 * there. setElementCount then grows or shrinks the badge and, for steps of one, rolls the number
 * between two stacked text views with a spring bounce. Touch events drive a second spring that
 * scales the element's shadow while pressed. The package-visible constructor builds no badge views
 * or springs, so only methods that don't touch them work on such an instance.
 */
package com.dorvania.app.views.yubl.elements;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.rebound.Spring;
import com.jakewharton.rxbinding.view.RxView;
import com.dorvania.app.feature.yubl.Circle;
import com.dorvania.app.feature.yubl.Intersection;
import com.dorvania.app.feature.yubl.ui.YublUtils;
import com.dorvania.app.utils.ViewUtils;
import com.dorvania.app.views.ShadowView;
import com.dorvania.app.views.animation.FloatBubbleView;
import com.dorvania.app.views.recycler.Recyclable;
import com.dorvania.app.views.yubl.YublViewUtils;
import com.dorvania.app.views.yubl.interactions.Springs;
import com.dorvania.app.views.yubl.model.Element;
import com.dorvania.yubl.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;

@SuppressLint("ViewConstructor")
public class BadgeContainerView extends FrameLayout implements YublElementView, Clickable, Countable, Selectable, Recyclable {

    /**
     * While pressed, the shadow is scaled to 80% of the current bounce scale.
     */
    private static final float TOUCH_DOWN_SHADOW_SCALER = 0.8f;
    /**
     * The touch spring rests at 1 and is pulled towards 0.85 while the finger is down.
     */
    private static final float TOUCH_BOUNCE_DOWN_MAX = 1f;
    private static final float TOUCH_BOUNCE_DOWN_END_VALUE = 0.85f;
    private static final int COUNT_POPUP_ANIMATION_TIME_MILLIS = 150;

    /**
     * Corner codes in search order: getFreeBadgePosition takes the lowest code not taken, so
     * top-right is preferred, then top-left, bottom-right and bottom-left. 4 sorts after every
     * corner and means no corner is free.
     */
    @VisibleForTesting static final int POSITION_TOP_RIGHT = 0;
    @VisibleForTesting static final int POSITION_TOP_LEFT = 1;
    @VisibleForTesting static final int POSITION_BOTTOM_RIGHT = 2;
    @VisibleForTesting static final int POSITION_BOTTOM_LEFT = 3;
    @VisibleForTesting static final int POSITION_COVERED = 4;

    /**
     * Result of the last positionBadge call. It is kept so layoutBadge and tests can see the
     * chosen corner.
     */
    private int badgePosition;
    private ViewGroup badgeViewContainer;
    private TextView badgeViewTextTop; // View used to display text of badge
    private TextView badgeViewTextBottom; // View used to display text of badge
    private FloatBubbleView badgeViewBubbleView;

    private final YublElementView yublElementView;
    /**
     * Minimum measured size of this view and the width a badge has with short text. Extra badge
     * width is measured against it.
     */
    private final int defaultBadgeSize;
    private final Springs springs;

    private final String type;
    /**
     * Last count given to setElementCount. setElement resets it to 0. It gives the step size for
     * the next update and gates onBadgeClicked.
     */
    private int count;
    /**
     * Shared by every counter bounce. beginSpring swaps its listener so that only the newest text
     * view moves.
     */
    private Spring badgeTextSpring = null;
    private Spring touchBounceSpring = null;
    private Springs.TouchBounceSpringListener badgeTextSpringListener = null;
    private String badgeContentDescription;
    /**
     * Set on touch-down and cleared on up or cancel. Both the shadow listener and clickHandled
     * read it.
     */
    private boolean buttonPressed = false;

    public BadgeContainerView(@NonNull Context context,
                              @NonNull YublElementView yublElementView,
                              @NonNull Springs springs,
                              @NonNull String badgeContentDescription,
                              @NonNull String type) {
        // The springs are set up before any child exists. The element is added before the badge so
        // that the badge draws on top of it. Child clipping is off because a left-corner badge can
        // sit at a negative x.
        super(context);
        this.yublElementView = yublElementView;
        this.badgeContentDescription = badgeContentDescription;
        this.type = type;
        this.defaultBadgeSize = getResources().getDimensionPixelSize(R.dimen.yubl_element_badge_size);
        this.springs = springs;
        initialiseSprings();

        setClipToPadding(true);
        setClipChildren(false);
        // The wrapped element must itself be a View for this cast and for the casts in setRotation
        // and layoutElementView.
        addView((View) yublElementView);
        createBadgeViews(context);
        addView(badgeViewContainer);
    }

    // package visible for test access
    @VisibleForTesting
    BadgeContainerView(@NonNull Context context,
                       @NonNull String type) {
        // Leaves the badge views, springs and wrapped element null and sets the badge size to 0.
        super(context);
        this.yublElementView = null;
        this.springs = null;
        this.type = type;
        this.defaultBadgeSize = 0;
    }

    /**
     * Only the wrapped element turns. The container, and with it the badge, stays upright because
     * super is never called.
     */
    @Override public void setRotation(float rotation) {
        ((View) yublElementView).setRotation(rotation);
    }

    /**
     * The press animation is handled entirely by preAnimateClick and the touch spring.
     */
    @Override public void animateClick() { }

    @Override
    public void preAnimateClick(MotionEvent event) {
        // Move and other actions leave the spring alone. Only down and release change its target.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            buttonPressed = true;
            touchBounceSpring.setEndValue(TOUCH_BOUNCE_DOWN_END_VALUE);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            buttonPressed = false; // Updated first so that if spring updates beyond max, not triggered in touch down shape
            touchBounceSpring.setEndValue(TOUCH_BOUNCE_DOWN_MAX);
        }
    }

    @Override public boolean handlesClicks() { return true; }

    @Override public boolean clickHandled(MotionEvent event) {

        // Starts true, so a down, up or cancel event whose circle test is skipped below is
        // reported as handled.
        boolean insideCircle = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:

                // If touch cancellation happens during pan, must not fire click that lies at end of touch-down
                if (!buttonPressed || event.getAction() != MotionEvent.ACTION_CANCEL) {

                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // The view's width is used for both the radius and the centre, so the circle
                    // is the one inscribed in a square of that width. For example, on a 200-wide
                    // view a touch at (190,190) is tested against a circle of radius 100 centred
                    // at (100,100).
                    int radius = getWidth() / 2;
                    int centreX = radius;
                    int centreY = radius;
                    Point point = new Point(x, y);
                    Circle circle = new Circle(radius, centreX, centreY);
                    insideCircle = Intersection.pointInCircle(point, circle);
                }
                break;
            default:
                // Any other action, such as a move, is never treated as a click.
                insideCircle = false;
                break;
        }

        return insideCircle;
    }

    @Override public void setElement(@NonNull Element element) {
        yublElementView.setElement(element);
        // The count is reset so that the next setElementCount is measured from zero. A recycled
        // view then rolls from nothing, because setElementCount(1) gives a step of 1.
        count = 0;

        // The badge is hidden through alpha rather than visibility. layoutBadge only sets
        // visibility, so the container stays see-through until an alpha change restores it.
        badgeViewContainer.setAlpha(0f);
    }

    /* Get the actual shape of the element (ie. View) */
    @Override public int getShape() {
        return 1;
    }

    /**
     * viewBounds holds Rect.flattenToString strings of the other elements, paired by index with
     * childShapes, so childShapes must be at least as long. With an empty list, only the four
     * out-of-bounds checks decide the corner.
     */
    public void positionBadge(@NonNull Rect yublViewBounds, int childViewWidth, @NonNull List<String> viewBounds, @NonNull int[] childShapes) {
        Rect containerBounds = new Rect();
        getHitRect(containerBounds);

        // Check which badge positions intersect with the other elements
        int boundsSize = viewBounds.size();
        int[] badgeIntersections = new int[boundsSize];
        for (int i = 0; i < boundsSize; i++) {
            // Each other element contributes one code: the first corner it overlaps, or 4 if it
            // overlaps none.
            badgeIntersections[i] = getBadgeIntersectionPosition(childShapes[i], containerBounds, Rect.unflattenFromString(viewBounds.get(i)));
        }

        // Check which badge positions would be partially outside of Yubl bounds
        int[] outSideIntersections = getBadgeOutsideIntersections(yublViewBounds, containerBounds);

        // Place the badge in the first free position (or mark it as covered if there's none)
        badgePosition = getFreeBadgePosition(badgeIntersections, outSideIntersections);

        // childViewWidth, not the hit rect, sets where the badge goes inside this view.
        layoutBadge(childViewWidth, badgePosition);
    }

    @Override public void setElementCount(int newCount) {

        // Every non-zero count restarts the grow animator, even when the badge is already showing.
        if (newCount == 0) {
            shrinkBadge();
        }
        else {
            growBadge();

            // Only a step of exactly one rolls the digits. A jump such as 3 to 7 falls to the
            // default case and the text is simply replaced below.
            int delta = newCount - count;
            switch (delta) {

                case 1:
                    displayBubbles();
                    incrementCounter();
                    break;
                case -1:
                    decrementCounter();
                    break;
                default:
                    break;
            }
        }

        // Updated after the step is worked out and after the roll helpers have used the old value.
        count = newCount;

        // Both text views end up showing newCount, whatever the roll helpers wrote to them. So
        // whichever view is currently in place shows the new value.
        boolean topUpdated = setBadgeTextTop(newCount);
        boolean bottomUpdated = setBadgeTextBottom(newCount);

        // getWidth reflects the last layout pass, not the text just set. So a text view that was
        // already wider than the default badge triggers a relayout.
        if (topUpdated || bottomUpdated) {
            requestBadgeContainerLayout();
        }
    }

    @NonNull @Override public Observable<?> onBadgeClicked() {
        // Taps on the badge are ignored while the count is 0, even during the shrink animation.
        return RxView.clicks(badgeViewContainer).filter(ignore -> count > 0);
    }

    @Override public void setElementSelected(boolean selected) {
        ((Selectable) yublElementView).setElementSelected(selected);
    }

    @NonNull @Override public String type() {
        return type;
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The superclass lays out the children first. After that, the element is moved to the
        // centre with setX and setY.
        super.onLayout(changed, left, top, right, bottom);

        int viewWidth = right - left;
        int viewHeight = bottom - top;
        layoutElementView(viewWidth, viewHeight);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int proposedWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The spec size is used whatever its mode, with the default badge size as the floor. A
        // 40px spec with a 60px default measures as 60.
        proposedWidth = (proposedWidth >= defaultBadgeSize) ? proposedWidth : defaultBadgeSize;

        int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);
        proposedHeight = (proposedHeight >= defaultBadgeSize) ? proposedHeight : defaultBadgeSize;

        setMeasuredDimension(proposedWidth, proposedHeight);
    }

    /**
     * Puts every taken code from both arrays into a set, sorts it, and walks upward from 0 to find
     * the first missing integer. For example, {0,1,4} gives 2 (bottom-right), {4} gives 0, and
     * {0,1,2,3} or {0,1,2,3,4} give covered.
     */
    @VisibleForTesting int getFreeBadgePosition(@NonNull int[] freeBadgePositions, @NonNull int[] outSideIntersections) {

        Set<Integer> badgePositionSet = new HashSet<>();
        for (int i = 0; i < freeBadgePositions.length; i++) {
            badgePositionSet.add(freeBadgePositions[i]);
        }
        for (int i = 0; i < outSideIntersections.length; i++) {
            badgePositionSet.add(outSideIntersections[i]);
        }

        Integer[] badgePositions = badgePositionSet.toArray(new Integer[0]);

        int badgePosition;

        // No intersections, just return the top right badge
        if (badgePositions.length == 0) {
            badgePosition = 0;
        }
        // Loop through the ordered badge positions (corners), and find the first corner that is neither
        // overlapped by another element nor partially outside the Yubl bounds
        else {
            Arrays.sort(badgePositions);

            int curPos = 0;
            for (int i = 0; i < badgePositions.length; i++) {

                // This corner is missing from the taken positions, so it is free
                if (badgePositions[i] != curPos) {
                    return curPos;
                }
                curPos += 1;
            }

            // All corners are taken, so the badge is covered
            badgePosition = (curPos > POSITION_BOTTOM_LEFT) ? POSITION_COVERED : curPos;
        }

        return badgePosition;
    }

    private void initialiseSprings() {
        // Spring used to return position after bounce
        badgeTextSpring = springs.getElementTouchBounceSpring();

        // Spring used to track touch bounce
        touchBounceSpring = springs.getElementTouchBounceSpring();
        touchBounceSpring.addListener(new Springs.TouchBounceSpringListener(this, TOUCH_BOUNCE_DOWN_MAX, TOUCH_BOUNCE_DOWN_END_VALUE) {
            @Override public void onSpringUpdate(@NonNull Spring spring) {
                // While the finger is down, the shadow follows the bounce scale, reduced by 0.8.
                // Once it is released, the shadow snaps back to full size even while the spring is
                // still settling.
                super.onSpringUpdate(spring);

                if (buttonPressed) {
                    float scale = getCurrentScale();
                    if (yublElementView instanceof ElementShadow) {
                        ((ElementShadow) yublElementView).scaleShadow(scale * TOUCH_DOWN_SHADOW_SCALER);
                    }
                }
                else {
                    if (yublElementView instanceof ElementShadow) {
                        ((ElementShadow) yublElementView).scaleShadow(1f);
                    }
                }
            }
        });
        // Starting at the rest value means the first touch-down animates from full size.
        touchBounceSpring.setCurrentValue(TOUCH_BOUNCE_DOWN_MAX);
    }

    private void incrementCounter() {

        // setAtRest stops any text bounce still running, so it can't fight the ObjectAnimators
        // below for the Y position.
        setBadgeTextBottom(count);
        badgeTextSpring.setAtRest();

        // Rolls upward. The bottom text rises from one text-height below into place while the top
        // text slides one height above. Both run together, and only the incoming text bounces when
        // it lands.
        Animator animPopupNewText = animateBadgeCounter(badgeViewTextBottom, badgeViewTextBottom.getHeight(), 0, true);
        Animator animClearOldText = animateBadgeCounter(badgeViewTextTop, 0, -badgeViewTextTop.getHeight(), false);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animClearOldText).with(animPopupNewText);
        animSet.start();
    }

    private void decrementCounter() {

        // This lowers the field only for the duration of the roll. setElementCount overwrites it
        // with newCount straight after.
        count -= 1;
        setBadgeTextTop(count);
        badgeTextSpring.setAtRest();

        // The mirror of incrementCounter. The top text drops in from above while the bottom text
        // slides down out of view.
        Animator animPopupNewText = animateBadgeCounter(badgeViewTextTop, -badgeViewTextTop.getHeight(), 0, true);
        Animator animClearOldText = animateBadgeCounter(badgeViewTextBottom, 0, badgeViewTextBottom.getHeight(), false);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animClearOldText).with(animPopupNewText);
        animSet.start();
    }

    private boolean setBadgeTextTop(int count) {
        String badgeText = YublUtils.getBadgeTextPlural(count);
        badgeViewTextTop.setText(badgeText);
        return doesContainerNeedLayoutUpdate(badgeViewTextTop);
    }

    private boolean setBadgeTextBottom(int count) {
        String badgeText = YublUtils.getBadgeTextPlural(count);
        badgeViewTextBottom.setText(badgeText);
        return doesContainerNeedLayoutUpdate(badgeViewTextBottom);
    }

    private boolean doesContainerNeedLayoutUpdate(@NonNull TextView textView) {
        // True when the text view's last laid-out width is greater than the default badge size.
        return textView.getWidth() > defaultBadgeSize;
    }

    private void requestBadgeContainerLayout() {
        badgeViewContainer.requestLayout();
    }

    private void displayBubbles() {
        // Called only for single-step increases, so bubbles appear only when the count goes up by
        // one.
        badgeViewBubbleView.reset();
    }

    private void shrinkBadge() {
        // A new animator is inflated on every call and started on the container. Earlier grow or
        // shrink animators are not stopped.
        Animator shrinkAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.shrink_element_badge);
        shrinkAnimator.setTarget(badgeViewContainer);
        shrinkAnimator.start();
    }

    private void growBadge() {
        Animator growAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.grow_element_badge);
        growAnimator.setTarget(badgeViewContainer);
        growAnimator.start();
    }

    private int getBadgeIntersectionPosition(int intersectViewShape, @NonNull Rect containerBounds, @NonNull Rect elementBounds) {

        // Each corner is tested as a square with the badge's current width. Before the badge is
        // laid out, that width is 0.
        int badgePadding = badgeViewContainer.getWidth();
        Rect intersectionRect = new Rect();

        intersectionRect.left = containerBounds.right - badgePadding;
        intersectionRect.top = containerBounds.top;
        intersectionRect.right = containerBounds.right;
        intersectionRect.bottom = containerBounds.top + badgePadding;
        // Corners are tested in code order, and the first one hit is returned. An element covering
        // several corners therefore marks only one of them as taken.
        if (Intersection.elementsIntersect(intersectViewShape, intersectionRect, elementBounds)) {
            return POSITION_TOP_RIGHT;
        }

        intersectionRect.left = containerBounds.left;
        intersectionRect.top = containerBounds.top;
        intersectionRect.right = containerBounds.left + badgePadding;
        intersectionRect.bottom = containerBounds.top + badgePadding;
        if (Intersection.elementsIntersect(intersectViewShape, intersectionRect, elementBounds)) {
            return POSITION_TOP_LEFT;
        }

        intersectionRect.left = containerBounds.right - badgePadding;
        intersectionRect.top = containerBounds.bottom - badgePadding;
        intersectionRect.right = containerBounds.right;
        intersectionRect.bottom = containerBounds.bottom;
        if (Intersection.elementsIntersect(intersectViewShape, intersectionRect, elementBounds)) {
            return POSITION_BOTTOM_RIGHT;
        }

        intersectionRect.left = containerBounds.left;
        intersectionRect.top = containerBounds.bottom - badgePadding;
        intersectionRect.right = containerBounds.left + badgePadding;
        intersectionRect.bottom = containerBounds.bottom;
        if (Intersection.elementsIntersect(intersectViewShape, intersectionRect, elementBounds)) {
            return POSITION_BOTTOM_LEFT;
        }

        return POSITION_COVERED; // No intersections found, so Badge doesn't intersect with any other boundaries
    }

    private int[] getBadgeOutsideIntersections(@NonNull Rect yublViewBounds, @NonNull Rect containerBounds) {

        // For each corner, the badge centre is placed where layoutBadge would put it: at a corner
        // of the square worked out from the container width, inset by borderSpacing on each side.
        // The check then asks whether half the badge width still fits inside the yubl bounds. A
        // fit gives 4, which blocks nothing, and a misfit gives the corner's own code.
        int padding = badgeViewContainer.getWidth();
        int[] outsideIntersections = new int[4];

        // Calculate center points for each corner placement of the badge
        int elementSize = padding / 2;
        int virtualViewWidth = containerBounds.right - containerBounds.left;
        int smallestSize = (int) YublViewUtils.getSmallestSquareSizeFromCircle(virtualViewWidth);
        int borderSpacing = (virtualViewWidth - smallestSize) / 2;
        // The left centre moves further left by the badge's width beyond the default, matching the
        // left-corner shift in layoutBadge.
        int leftPos = containerBounds.left + borderSpacing - (padding - defaultBadgeSize);
        int rightPos = containerBounds.right - borderSpacing;
        int topPos = containerBounds.top + borderSpacing;
        int bottomPos = containerBounds.bottom - borderSpacing;

        // Top left
        outsideIntersections[0] = (leftPos - elementSize >= yublViewBounds.left && topPos - elementSize >= yublViewBounds.top) ? POSITION_COVERED : POSITION_TOP_LEFT;

        // Top right
        outsideIntersections[1] = (rightPos + elementSize <= yublViewBounds.right && topPos - elementSize >= yublViewBounds.top) ? POSITION_COVERED : POSITION_TOP_RIGHT;

        // Bottom left
        outsideIntersections[2] = (leftPos - elementSize >= yublViewBounds.left && bottomPos + elementSize <= yublViewBounds.bottom) ? POSITION_COVERED : POSITION_BOTTOM_LEFT;

        // Bottom right
        outsideIntersections[3] = (rightPos + elementSize <= yublViewBounds.right && bottomPos + elementSize <= yublViewBounds.bottom) ? POSITION_COVERED : POSITION_BOTTOM_RIGHT;

        return outsideIntersections;
    }

    private Animator animateBadgeCounter(@NonNull final View view, float startPos, float endPos, final boolean useSpringAnimation) {

        // Animates the absolute Y over 150 ms from startPos to endPos. Explicit start values let
        // either text view begin from any place.
        Animator countPopupAnimator = ObjectAnimator.ofFloat(view, View.Y, startPos, endPos)
                .setDuration(COUNT_POPUP_ANIMATION_TIME_MILLIS);
        countPopupAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {}
            // Android also calls onAnimationEnd after a cancel, so a cancelled roll still starts
            // the bounce for the incoming text.
            public void onAnimationEnd(Animator animation) {
                if (useSpringAnimation) {
                    beginSpring(view);
                }
            }

            public void onAnimationCancel(Animator animation) {}
            public void onAnimationRepeat(Animator animation) {}
        });

        return countPopupAnimator;
    }

    private void layoutElementView(int viewWidth, int viewHeight) {

        View v = (View) yublElementView;
        // Centres the element inside this view. A 150×150 element in a 200×200 view is placed at x
        // = y = 25.
        int left = (viewWidth - v.getWidth()) / 2;
        int top = (viewHeight - v.getHeight()) / 2;
        v.setX(left);
        v.setY(top);
    }

    private void layoutBadge(int viewWidth, int badgePosition) {

        // Showing the badge here does not restore the alpha that setElement set to 0.
        badgeViewContainer.setVisibility(VISIBLE);
        Resources resources = getResources();

        // Calculate center points for each corner placement of the badge
        float centerX = 0;
        float centerY = 0;

        // The extra width a longer text gives the badge container.
        int badgePadding = badgeViewContainer.getWidth() - defaultBadgeSize;
        int virtualViewWidth = viewWidth;
        int smallestSize = (int) YublViewUtils.getSmallestSquareSizeFromCircle(virtualViewWidth);
        // The badge centre sits on a corner of a square inset by outerGap on each side, and
        // viewWidth is used for both axes.
        int outerGap = (virtualViewWidth - smallestSize) / 2;

        switch (badgePosition) {
            case POSITION_TOP_RIGHT:
                centerX = virtualViewWidth - outerGap;
                centerY = outerGap;
                break;
            case POSITION_TOP_LEFT:
                // Shifting the left centres by the extra width keeps the badge's right edge where
                // a default-size badge's would be, so a wider badge grows outward, away from the
                // element.
                centerX = outerGap - badgePadding;
                centerY = outerGap;
                break;
            case POSITION_BOTTOM_RIGHT:
                centerX = virtualViewWidth - outerGap;
                centerY = virtualViewWidth - outerGap;
                break;
            case POSITION_BOTTOM_LEFT:
                centerX = outerGap - badgePadding;
                centerY = virtualViewWidth - outerGap;
                break;
            case POSITION_COVERED:
                // When every corner is taken, the badge falls back to the top-right position.
                centerX = virtualViewWidth - outerGap;
                centerY = outerGap;
                break;
        }

        // Account for float bubble view
        int floatBubbleOffset = resources.getDimensionPixelSize(R.dimen.yubl_element_badge_bubble_view_height) - defaultBadgeSize; // Subtract the smaller badge size because that's where the badge text is placed
        // For example, with a 100px bubble area and a 60px default badge, the offset is 40. A
        // centre y of 30 then gives top = 30 - 30 - 40 = -40.
        int top = (int) centerY - (defaultBadgeSize / 2) - floatBubbleOffset;
        int left = (int) centerX - (defaultBadgeSize / 2);

        badgeViewContainer.setX(left);
        badgeViewContainer.setY(top);
    }

    private void createBadgeViews(@NonNull Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching. The constructor adds the container after the element, so the
        // badge draws on top of it.
        badgeViewContainer = (ViewGroup) inflater.inflate(R.layout.view_element_badge, this, false);

        badgeViewTextTop = (TextView) badgeViewContainer.findViewById(R.id.element_badge_text_top);
        badgeViewTextBottom = (TextView) badgeViewContainer.findViewById(R.id.element_badge_text_bottom);
        badgeViewBubbleView = (FloatBubbleView) badgeViewContainer.findViewById(R.id.element_badge_float_bubbles);

        int bgColor = ContextCompat.getColor(context, R.color.yubl_element_badge_bg);
        // The background is tinted through its selector states, so pressed and other states keep
        // the badge colour.
        Drawable bgDrawable = ViewUtils.tintDrawableWithSelectorStates(getContext(), R.drawable.background_yubl_element_button_rounded_rect, bgColor);

        ImageView badgeViewBg = (ImageView) badgeViewContainer.findViewById(R.id.element_badge_bg);
        badgeViewBg.setBackground(bgDrawable);

        ShadowView shadowView = (ShadowView) badgeViewContainer.findViewById(R.id.element_badge_shadow_view);
        shadowView.setShape(2);
    }

    // Animates a view with a bouncing spring, returning to a target position when released
    private void beginSpring(@NonNull final View view) {

        // Instances a new spring listener to alter the position
        Springs.TouchBounceSpringListener springListener = new Springs.TouchBounceSpringListener(view, TOUCH_BOUNCE_DOWN_MAX, TOUCH_BOUNCE_DOWN_END_VALUE) {
            // Moves the view to the listener's min minus the spring's value, so the text
            // overshoots and settles as the spring moves.
            @Override public void onSpringUpdate(@NonNull Spring spring) {

                float springValue = (float) spring.getCurrentValue();
                float newYPos = getMin() - springValue;

                view.setY(newYPos);
            }
        };

        // The previous listener is removed before a new one is added to the shared text spring.
        if (badgeTextSpringListener != null) {
            badgeTextSpring.removeListener(badgeTextSpringListener);
        }
        badgeTextSpringListener = springListener;
        badgeTextSpring.addListener(springListener);

        // Flick the spring from its max value to its min value
        badgeTextSpring.setCurrentValue(springListener.getMax());
        badgeTextSpring.setEndValue(springListener.getMin());
    }
}

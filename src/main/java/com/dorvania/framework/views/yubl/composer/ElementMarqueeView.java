/*
 * Draws and drives the selection outline around a selected composer element: an animated dashed
 * outline, four corner handle views and four edge views. It turns touches on these into move,
 * rotate/scale, resize and delete edits, which it writes back into the element's properties and
 * broadcasts through Model. setElement stores the selection in static fields, copies position,
 * size, scale and rotation into fractional fields via setProps, rebuilds the paths and sets handle
 * visibility; onLayout then recomputes the outline and places handles on its corners and edge
 * midpoints. Positions are fractions of the view width, turned into pixels with getMeasuredWidth,
 * so they are only meaningful after measurement. A Timer running while attached advances the dash
 * phase, and a Model subscription reapplies remote updates.
 */
package com.dorvania.framework.views.yubl.composer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.dorvania.framework.interfaces.IElementMarqueeView;
import com.dorvania.framework.interfaces.IElementMovable;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.framework.views.yubl.wrappers.YublComposerView;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.Subscriber;
import com.dorvania.model.toolbox.PropertyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ElementMarqueeView extends RelativeLayout {

    private static final String TAG = ElementMarqueeView.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Dash lengths are in dp and are multiplied by density in setMarchingAnts; DASH_TOTAL is one
     * solid plus one space (7 + 7 = 14), and the phase moves DASH_ANIM_STEP dp per tick.
     */
    private static final float DASH_ANIM_STEP = 1.0f;
    private static final float DASH_SOLID = 7.0f;
    private static final float DASH_SPACE = 7.0f;
    private static final float DASH_THICKNESS = 1.5f;
    private static final float DASH_TOTAL = 14.0f;

    /**
     * Number of corners and edges; handleViews, edgeViews, pointCorners and pointEdges are all
     * indexed 0 to 3 with this bound.
     */
    private static final int EDGE_CORNER_COUNT = 4;

    private static final float HEIGHT_PADDING = 1.0f;
    private static final float WIDTH_PADDING = 2.0f;
    /**
     * Percent-of-width limits: MIN_WIDTH is the smallest drawn outline side in setPath and, with
     * MAX_WIDTH, the clamp on the "width" property during resize.
     */
    private static final float MAX_WIDTH = 75.0f;
    private static final float MIN_HEIGHT = 18.f;
    private static final float MIN_WIDTH = 18.0f;

    /**
     * Rotations within SNAP_DEGREES of a multiple of 90 snap to it; SNAP_MARGIN is in dp and sets
     * how near the horizontal or vertical centre a moved element snaps.
     */
    private static final float SNAP_DEGREES = 2.5f;
    private static final float SNAP_MARGIN = 4.0f;

    /**
     * Indices into handleViews. setPath orders corners top-left, top-right, bottom-right,
     * bottom-left before rotation, so delete sits on the unrotated top-left corner and transform
     * on the bottom-right.
     */
    private static final int HANDLE_ID_TRANSFORM = 2;
    private static final int HANDLE_ID_DELETE = 0;
    private static final float DEGREES_IN_A_CIRCLE = 360f;
    /**
     * Static, so every instance shares one selection and the static isSelected and
     * getTargetElement can read it without an instance; childElement is an entry of the parent's
     * extras.elements list.
     */
    private static Element element;
    private static Element childElement;
    private static PointF debugTouchPoint = new PointF(0f, 0f);
    private boolean draggingBackground;
    private IElementMarqueeView marqueeListener;
    private boolean touchDragging;
    private boolean touchScalingWidth;
    /**
     * elementX, elementY, elementWidth and elementHeight are fractions of the view width (property
     * value / 100), elementScale is a plain multiplier and elementRotation is in degrees.
     */
    private float elementX, elementY, elementRotation, elementWidth, elementHeight, elementScale;
    /**
     * Snapshot taken when a gesture starts; move handlers compute the new value from this snapshot
     * and the current touch rather than accumulating per-event deltas.
     */
    private float touchXStart, touchYStart, xStart, yStart, rotationStart, scaleStart, touchAngleStart, touchRadiusStart;
    private float density;
    /**
     * pointCorners holds the four mapped corners most recently produced by the ten-argument
     * setPath; pointEdges holds the midpoint of each side, edge i lying between corner i and
     * corner i + 1.
     */
    private final List<PointF> pointCorners = new ArrayList<>(4);
    private final List<PointF> pointEdges = new ArrayList<>(4);
    private final List<ElementMarqueeHandleView> handleViews = new ArrayList<>(4);
    private final List<ElementMarqueeEdgeView> edgeViews = new ArrayList<>(4);
    private float antsStep = 0f;
    private Paint solidPaint = new Paint();
    private Paint antsPaint = new Paint();
    private Paint othersPaint = new Paint();
    private Path selectedPath = new Path();
    private List<Path> otherPaths = new ArrayList<>();
    /**
     * Scratch buffer of four x,y pairs that the ten-argument setPath fills with unrotated corners
     * and maps through a Matrix in place.
     */
    private float[] coords = new float[8];
    private YublComposerView.ComposerViewState composerViewState;
    private Timer timer;
    /**
     * Keeps antsStep in [0, 14) by subtracting DASH_TOTAL on overflow, then rebuilds the dash
     * effect and redraws.
     */
    private Runnable marqueeInvalidateRunnable = new Runnable() {
        @Override
        public void run() {
            antsStep += DASH_ANIM_STEP;
            if (antsStep >= DASH_TOTAL) {
                antsStep -= DASH_TOTAL;
            }

            setMarchingAnts(antsStep);
            invalidate();
        }
    };
    private float minScale;
    private boolean transforming = false;
    /**
     * Updates may arrive off the UI thread, so both callbacks post to it. An update to the parent
     * reselects it with no child, so setElement picks the first child again. An update to the
     * selected child keeps the parent.
     */
    private Subscriber<Element> elementSubscriber = new BaseSubscriber<Element>() {
        @Override
        public void onUpdate(final Uri pUri, final Element pElement) {
            post(new Runnable() {
                @Override
                public void run() {
                    if(pElement.equals(element)) {
                        setElement(pElement);
                    } else if(pElement.equals(childElement)) {
                        setElement(element, pElement);
                    }
                }
            });
        }

        @Override
        public void onDelete(Uri pUri) {
            // Any delete notification for the subscribed element clears the whole selection.
            post(new Runnable() {
                @Override
                public void run() {
                    setElement(null);
                }
            });
        }
    };
    /**
     * Runs on the Timer's background thread, not the UI thread, so the step and the redraw are posted with
     * runOnUiThread; that cast requires the view's context to be an Activity. At one dp per 30 ms
     * tick the pattern wraps every 14 ticks, which is 420 ms.
     */
    private TimerTask antsMarchTask = new TimerTask() {
        @Override
        public void run() {
            if (element != null) {
                ((Activity) getContext()).runOnUiThread(marqueeInvalidateRunnable);
            }
        }
    };
    /**
     * The three listeners only cast the view and delegate; corner handles, edge views and the
     * marquee itself each have their own processing path.
     */
    private View.OnTouchListener onHandleTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            return processHandleTouch((ElementMarqueeHandleView) v, e);
        }
    };
    private View.OnTouchListener onEdgeTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            return processEdgeTouch((ElementMarqueeEdgeView) v, e);
        }
    };
    private View.OnTouchListener onViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            return processMarqueeTouch(e);
        }
    };

    /**
     * With a null child only the parent is compared, so any child of the selected parent counts as
     * selected.
     */
    public static boolean isSelected(@NonNull Element pElement) {
        return isSelected(pElement, null);
    }

    public static boolean isSelected(@NonNull Element pElement, @Nullable Element pChildElement) {
        return pElement.equals(element) && (pChildElement == null || pChildElement.equals(childElement));
    }

    /**
     * Edits and events target the child when one is selected, otherwise the parent.
     */
    @Nullable
    public static Element getTargetElement() {
        return childElement != null ? childElement : element;
    }

    public ElementMarqueeView(Context pContext) {
        super(pContext);

        // ViewGroups skip onDraw by default; this flag is needed for the outline to be painted.
        setWillNotDraw(false);

        setOnTouchListener(onViewTouchListener);
        setContentDescription("Marquee View");

        // Handles are added as children before edges, so edge views are stacked above the corner
        // handles.
        initHandles(pContext);
        initEdges(pContext);
        initPaint();
    }

    public boolean setElement(Element pElement) {
        return setElement(pElement, null);
    }

    /**
     * Returns whether either reference differs from the stored selection, compared by identity.
     * Events and the subscription use equals instead. Passing a parent with no child selects the
     * first entry of its extras.elements, so setElement(group) with elements [a, b] targets a.
     */
    public boolean setElement(Element pElement, Element pChildElement) {
        Element lastElement = getTargetElement();
        boolean elementChanged = element != pElement || childElement != pChildElement;
        element = pElement;

        if (element != null && pChildElement == null) {
            List<Property> eList = getChildElements(element);
            if (eList != null && !eList.isEmpty()) {
                pChildElement = (Element) eList.get(0).asObject();
            }
        }

        childElement = pChildElement;

        Element targetElement = getTargetElement();

        boolean redrawMarquee = false;

        // A deselect event is sent only when the target really changes, not when the same element
        // is set again.
        if(lastElement != null && !lastElement.equals(targetElement)) {
            Model.notifyEvent(Model.elements().getUriForElement(lastElement.getId()), "element_deselected");
            redrawMarquee = true;
        }

        // Dropping the subscription before resubscribing to the new target keeps at most one
        // active subscription.
        Model.unsubscribe(elementSubscriber);

        if(targetElement != null) {

            Model.notifyEvent(Model.elements().getUriForElement(targetElement.getId()), "element_selected");
            Model.elements().subscribeToElement(targetElement.getId(), elementSubscriber);

            if (marqueeListener != null) {
                marqueeListener.onElementSelected(element, childElement);
            }

            // When a target exists the paths are always rebuilt here. The selected outline is
            // rebuilt again in onLayout once drawElement requests layout.
            redrawMarquee = true;

            // Floor for the rotate/scale handle: a text element cannot shrink below 0.4, any other
            // type below 0.08.
            if ("text".equals(targetElement.getType())) {
                minScale = 0.4f;
            } else {
                minScale = 0.08f;
            }
        }

        // With no target, the fractional fields keep their previous values; they are reloaded on
        // the next selection.
        if(targetElement != null) {
            setProps(targetElement);
        }

        if(redrawMarquee) {
            setPath();
            setOtherPaths();
        }

        drawElement(targetElement);

        return elementChanged;

    }

    /**
     * With no element every handle is hidden. Otherwise the transform handle shows only if the
     * element has a rotation or scale property, and edge views only for text. requestLayout makes
     * onLayout rebuild the outline and move the handles.
     */
    public void drawElement(Element pElement) {
        if(pElement == null) {
            updateViewVisibility(false, false);
            invalidate();
            requestLayout();
        } else {

            Map<String, Property> props = pElement.properties();
            Property scaleProp = props.get("scale");
            Property rotationProp = props.get("rotation");
            updateViewVisibility(rotationProp != null || scaleProp != null, "text".equals(pElement.getType()));
            invalidate();
            requestLayout();
        }
    }

    public Element getElement() {
        return element;
    }

    /**
     * Reruns setElement with the current selection so edited properties are read back into the
     * fields and the paths rebuilt.
     */
    public void handleElementUpdated() {
        setElement(element, childElement);
    }

    public void setHandle(int pHandlePosition, ElementMarqueeHandleView.HandleType pType) {
        ElementMarqueeHandleView handleView = handleViews.get(pHandlePosition);
        handleView.setType(pType);
    }

    /**
     * Stops the parent from intercepting the rest of the gesture, so a drag is not taken over by
     * scrolling containers.
     */
    public void startDrag(float pX, float pY) {
        touchXStart = pX;
        touchYStart = pY;
        xStart = elementX;
        yStart = elementY;
        touchDragging = true;
        requestDisallowInterceptTouchEvent(true);
    }

    public void setComposerViewState(YublComposerView.ComposerViewState pComposerViewState) {
        composerViewState = pComposerViewState;
    }

    public void addListener(IElementMarqueeView pMarqueeListener) {
        marqueeListener = pMarqueeListener;
    }

    /**
     * The outline is rebuilt on every layout because positions depend on the measured width, which
     * may have changed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int handleW;
        int handleH;

        setPath();

        // Video elements and an empty selection get no handles or edges at all.
        if (!shouldDrawMarquee(element)) {
            for (int position = 0; position < EDGE_CORNER_COUNT; ++position) {
                ElementMarqueeHandleView handleView = handleViews.get(position);
                handleView.setVisibility(GONE);

                ElementMarqueeEdgeView edgeView = edgeViews.get(position);
                edgeView.setVisibility(GONE);
            }
        } else {

            List<PointF> points = new ArrayList<>(EDGE_CORNER_COUNT);
            List<View> views = new ArrayList<>(EDGE_CORNER_COUNT);

            points.addAll(pointCorners);
            views.addAll(handleViews);

            if(!points.isEmpty() && !views.isEmpty()) {

                 /* Move the handle views to match their corresponding points */
                for (int i = 0; i < EDGE_CORNER_COUNT; ++i) {
                    PointF pt = points.get(i);
                    View view = views.get(i);
                    handleW = view.getMeasuredWidth();
                    handleH = view.getMeasuredHeight();

                    // Centres each handle on its point by subtracting half its measured size
                    // (integer division on the halves).
                    view.setX(pt.x - handleW / 2);
                    view.setY(pt.y - handleH / 2);
                }
            }

            points.clear();
            views.clear();

            points.addAll(pointEdges);
            views.addAll(edgeViews);

            if(!points.isEmpty() && !views.isEmpty()) {
                for (int i = 0; i < EDGE_CORNER_COUNT; ++i) {
                    PointF pt = points.get(i);
                    View view = views.get(i);
                    handleW = view.getMeasuredWidth();
                    handleH = view.getMeasuredHeight();

                    view.setX(pt.x - handleW / 2);
                    view.setY(pt.y - handleH / 2);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        timer = new Timer();
        // A new wrapping TimerTask is scheduled on each attach because a Timer refuses a task that
        // was already scheduled or cancelled. The first tick comes after 300 ms, then one every 30
        // ms at a fixed rate.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                antsMarchTask.run();
            }
        }, 300L, 30L);

        // Restores the subscription removed on detach; it follows the parent element, not the
        // child.
        if(element != null) {
            Model.elements().subscribeToElement(element.getId(), elementSubscriber);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the timer thread so no UI posts are made after detach.
        timer.cancel();
        Model.unsubscribe(elementSubscriber);
    }

    @Override
    protected void onDraw(Canvas pCanvas) {
        super.onDraw(pCanvas);

        if(DEBUG) {
            debugDraw(pCanvas);
        }

        if (shouldDrawMarquee(element)) {
            // Sibling outlines are drawn first, iterating over a copy of the list. The selected
            // outline is drawn twice: a translucent black stroke under white dashes, so the
            // marquee shows on light and dark backgrounds.
            List<Path> paths = new ArrayList<>(otherPaths);
            for (Path path : paths) {
                pCanvas.drawPath(path, othersPaint);
            }

            pCanvas.drawPath(selectedPath, solidPaint);
            pCanvas.drawPath(selectedPath, antsPaint);
        }

    }

    /**
     * Returns null, not an empty list, when the element has no extras or no "elements" entry.
     */
    private List<Property> getChildElements(Element pElement) {
        Property extras = pElement.properties().get("extras");
        List<Property> eList;
        if (extras != null) {
            Property elements = extras.asMap().get("elements");
            if(elements != null) {
                eList = elements.asList();
                return eList;
            }
        }
        return null;
    }

    /**
     * Centre and size properties are percent values and are divided by 100. When center_x is
     * present center_y is read without a check, and likewise height with width.
     */
    private void setProps(@NonNull Element pElement) {
        Map<String, Property> props = pElement.properties();
        Property centerX = props.get("center_x");

        if(centerX != null) {
            elementX = centerX.asFloat() / 100.f;
            elementY = props.get("center_y").asFloat() / 100.f;
        }

        Property width = props.get("width");

        if(width != null) {
            elementWidth = width.asFloat() / 100.f;
            elementHeight = props.get("height").asFloat() / 100.f;
        }

        Property scale = props.get("scale");

        if(scale != null) {
            elementScale = scale.asFloat();
        }

        Property rotation = props.get("rotation");

        if(rotation != null) {
            elementRotation = rotation.asFloat();
        }

    }

    /**
     * Only odd edges (1 and 3) can be shown: the sides between corners 1-2 and 3-0, which resize
     * width. The delete handle shows whenever a parent is selected; corners 1 and 3 are left as
     * they are.
     */
    private void updateViewVisibility(boolean pCanTransformElement, boolean pIsTextElement) {
        handleViews.get(HANDLE_ID_TRANSFORM).setVisibility(pCanTransformElement ? VISIBLE : GONE);
        handleViews.get(HANDLE_ID_DELETE).setVisibility(element != null ? VISIBLE : GONE);
        final int edgeVisibility = pIsTextElement ? VISIBLE : GONE;
        for (int i = 0; i < EDGE_CORNER_COUNT; ++i) {
            ElementMarqueeEdgeView edgeView = edgeViews.get(i);
            edgeView.setVisibility((i % 2 == 1) ? edgeVisibility : GONE);
        }
    }

    /**
     * Creates the four corner handles in index order, then assigns the delete and transform types
     * to their fixed positions.
     */
    private void initHandles(Context pContext) {

        for (int position = 0; position < EDGE_CORNER_COUNT; ++position) {
            ElementMarqueeHandleView handleView = new ElementMarqueeHandleView(pContext);
            handleViews.add(handleView);
            handleView.setOnTouchListener(onHandleTouchListener);
            addView(handleView);
        }

        setHandle(HANDLE_ID_DELETE, ElementMarqueeHandleView.HandleType.HANDLE_DELETE);
        setHandle(HANDLE_ID_TRANSFORM, ElementMarqueeHandleView.HandleType.HANDLE_TRANSFORM);
    }

    private void initEdges(Context pContext) {
        for (int position = 0; position < EDGE_CORNER_COUNT; ++position) {
            ElementMarqueeEdgeView handleView = new ElementMarqueeEdgeView(pContext);
            handleView.setType(ElementMarqueeEdgeView.HandleType.HANDLE_RESIZE);
            edgeViews.add(handleView);
            handleView.setOnTouchListener(onEdgeTouchListener);
            addView(handleView);
        }
    }

    /**
     * All three strokes are 1.5 dp. Ants are opaque white; the base stroke is black at alpha 0x33
     * (about 20%) and sibling outlines black at 0x66 (40%).
     */
    private void initPaint() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;

        antsPaint.setAntiAlias(true);
        antsPaint.setStyle(Paint.Style.STROKE);
        antsPaint.setStrokeWidth(density * DASH_THICKNESS);
        antsPaint.setColor(0xFFFFFFFF);
        setMarchingAnts(antsStep);

        solidPaint.setAntiAlias(true);
        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setStrokeWidth(density * DASH_THICKNESS);
        solidPaint.setColor(0x33000000);

        othersPaint.setAntiAlias(true);
        othersPaint.setStyle(Paint.Style.STROKE);
        othersPaint.setStrokeWidth(density * DASH_THICKNESS);
        othersPaint.setColor(0x66000000);
    }

    /**
     * Shifts the 7-on/7-off pattern by the step through the interval lengths rather than the phase
     * argument. The six intervals always total 28 dp, an even count as DashPathEffect needs. For
     * step 3: on 4, off 7, on 7, off 7, on 3, off 0. For step 10: on 0, off 4, on 7, off 7, on 7,
     * off 3.
     */
    private void setMarchingAnts(float pAntsStep) {
        PathEffect effect;
        if (antsStep <= DASH_TOTAL / 2) {
            effect = new DashPathEffect(new float[] { (DASH_TOTAL / 2 - pAntsStep) * density, density * DASH_TOTAL / 2f, density * DASH_TOTAL / 2f, density * DASH_TOTAL / 2f, pAntsStep * density, 0 }, 0);
        } else {
            effect = new DashPathEffect(new float[] { 0, (DASH_TOTAL - pAntsStep) * density, density * DASH_TOTAL / 2f, density * DASH_TOTAL / 2f, density * DASH_TOTAL / 2f, (pAntsStep - DASH_TOTAL / 2) * density }, 0);
        }

        antsPaint.setPathEffect(effect);
    }

    private boolean shouldDrawMarquee(Element pElement) {
        return pElement != null && !"video".equals(pElement.getType());
    }

    /**
     * Builds a path for each sibling in the parent's extras.elements except the selected child.
     * Missing properties default to centre 50, size 100, scale 1 and rotation 0. pointCorners is
     * reused as scratch, and the next onLayout call to setPath refills it before handles are
     * placed.
     */
    private void setOtherPaths() {
        otherPaths.clear();
        if(element == null) {
            return;
        }

        Property extras = element.properties().get("extras");
        if(extras == null) {
            return;
        }
        Map<String, Property> props = extras.asMap();
        Property elements = props.get("elements");

        if(elements == null) {
            return;
        }

        List<Property> elementList = elements.asList();

        if(elementList.isEmpty()) {
            return;
        }

        pointCorners.clear();

        for(Property prop : elementList) {
            Element e = (Element) prop.asObject();
            if(!e.equals(childElement)) {
                Map<String, Property> properties = e.properties();
                Path p = new Path();

                final float elementX = PropertyUtils.asFloat(properties.get("center_x"), 50f) / 100f;
                final float elementY = PropertyUtils.asFloat(properties.get("center_y"), 50f) / 100f;
                final float elementWidth = PropertyUtils.asFloat(properties.get("width"), 100f) / 100f;
                final float elementHeight = PropertyUtils.asFloat(properties.get("height"), 100f) / 100f;
                final float elementScale = PropertyUtils.asFloat(properties.get("scale"), 1);
                final float elementRotation = PropertyUtils.asFloat(properties.get("rotation"), 0);

                setPath(pointCorners, p, coords, properties, elementX, elementY, elementWidth, elementHeight, elementScale, elementRotation);
                otherPaths.add(p);
            }
        }
    }

    /**
     * Builds the selected outline from the cached fractional fields, not from the target's current
     * properties. It then derives each edge midpoint and rotates edge view i by i * 90 plus the
     * element rotation; for example edge 1 at rotation 30 gets 120 degrees.
     */
    private void setPath() {

        /* Reset the path for the view */
        selectedPath.reset();

        Element element = getTargetElement();

        if (element == null) {
            return;
        }

        pointEdges.clear();

        Map<String, Property> properties = element.properties();

        setPath(pointCorners, selectedPath, coords, properties, elementX, elementY, elementWidth, elementHeight, elementScale, elementRotation);

        for (int i = 0; i < EDGE_CORNER_COUNT; ++i) {
            PointF p0 = pointCorners.get(i);
            PointF p1 = pointCorners.get((i + 1) % EDGE_CORNER_COUNT);
            PointF mid = new PointF((p0.x + p1.x) / 2, (p0.y + p1.y) / 2);
            pointEdges.add(mid);

            ElementMarqueeEdgeView edgeView = edgeViews.get(i);
            float rot = i * 90 + elementRotation;
            edgeView.setRotation(rot);
        }

    }

    /**
     * Both centre coordinates are scaled by the view width, matching how moves convert them. A
     * "label" property enlarges the box by 4% of width horizontally and 2% vertically. Each side
     * is capped at 2048 px before scaling. Then, if the scaled side is below 18% of width, it is
     * raised to exactly that. At width 1000 and scale 0.5, a 100 px side becomes 360 px and is
     * drawn at 180 px. The caller supplies a reset or new path.
     */
    private void setPath(List<PointF> pointCorners, Path pPath, float[] pMatrix, Map<String, Property> pProperties, float pX, float pY, float pWidth, float pHeight, float pScale, float pRotation) {

        final float width = getMeasuredWidth();
        final float x = pX * width;
        final float y = pY * width;
        final float elementWidth;
        final float elementHeight;
        PointF pt = null;
        final boolean hasLabel = pProperties.containsKey("label");
        final float baseWidth;
        final float baseHeight;

        if (hasLabel) {
            baseWidth = pWidth + 0.04f;
            baseHeight = pHeight + 0.02f;
        } else {
            baseWidth = pWidth;
            baseHeight = pHeight;
        }

        elementWidth = baseWidth * width;
        elementHeight = baseHeight * width;

        float newWidth = Math.min(2048.f, elementWidth);
        float newHeight = Math.min(2048.f, elementHeight);

        if (newWidth * pScale < MIN_WIDTH * width / 100) {
            newWidth = MIN_WIDTH * width / 100 / pScale;
        }

        if (newHeight * pScale < MIN_WIDTH * width / 100) {
            newHeight = MIN_WIDTH * width / 100 / pScale;
        }

        pMatrix[0] = -newWidth / 2;
        pMatrix[1] = -newHeight / 2;
        pMatrix[2] = newWidth / 2;
        pMatrix[3] = -newHeight / 2;
        pMatrix[4] = newWidth / 2;
        pMatrix[5] = newHeight / 2;
        pMatrix[6] = -newWidth / 2;
        pMatrix[7] = newHeight / 2;

        pointCorners.clear();

        // The order is scale, then rotate about the origin, then translate to the centre, so the
        // box turns about its own centre.
        Matrix matrix = new Matrix();
        matrix.postScale(pScale, pScale);
        matrix.postRotate(pRotation);
        matrix.postTranslate(x, y);
        matrix.mapPoints(pMatrix);

        for (int i = 0; i < 8; i += 2) {
            pt = new PointF(pMatrix[i], pMatrix[i + 1]);
            pointCorners.add(pt);
        }

        /* Start the path at the last corner so the outline closes back on itself */
        pPath.moveTo(pt.x, pt.y);

        /* Trace the outline through each corner */
        for (int i = 0; i < EDGE_CORNER_COUNT; ++i) {
            pt = pointCorners.get(i);
            pPath.lineTo(pt.x, pt.y);
        }

    }

    /**
     * Returns false in every case. In mini-wrap state or with nothing selected every touch goes to
     * background panning; otherwise an element touch stops here only if no background drag has
     * started.
     */
    private boolean processMarqueeTouch(MotionEvent e) {
        if ((composerViewState == YublComposerView.ComposerViewState.MINI_WRAP_ELEMENT) || (getTargetElement() == null)) {
            processBackgroundTouch(e);
            return false;
        }

        if (shouldDrawMarquee(element)) {
            if (processElementTouch(e) && !draggingBackground) {
                return false;
            }
        }

        processBackgroundTouch(e);
        return false;
    }


    /**
     * Pans horizontally only. Once the finger has moved at least the touch slop from the down
     * point, each move reports the change since the previous event and re-anchors, so the listener
     * gets incremental deltas. A finger moving from x 100 to 80 with a slop of 16 reports 20.
     * addListener must have been called before touches arrive, since the listener is used
     * unchecked.
     */
    private void processBackgroundTouch(MotionEvent pE) {
        int action = pE.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            xStart = pE.getX();
            yStart = pE.getY();
            draggingBackground = false;
            transforming = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            final float panningXPixels = xStart - pE.getX();

            if (!draggingBackground && !transforming) {
                final ViewConfiguration config = ViewConfiguration.get(getContext());
                final int minTouchSlop = config.getScaledTouchSlop();

                if (Math.abs(panningXPixels) >= minTouchSlop) {
                    draggingBackground = true;
                }
            }

            if (draggingBackground) {
                xStart = pE.getX();
                yStart = pE.getY();
                marqueeListener.onBackgroundDragX(panningXPixels);

            }
        }

        // onDragStop is reported on every up, even when no drag began.
        if (action == MotionEvent.ACTION_UP) {
            marqueeListener.onDragStop();
            draggingBackground = false;
        }
    }

    /**
     * Hit-tests the rotated outline by turning selectedPath into a Region clipped to its integer
     * bounds. Once a drag is active, touches outside the outline still drive it. getAction is used
     * unmasked, so secondary-pointer and cancel events fall to the default branch and end the
     * drag.
     */
    private boolean processElementTouch(MotionEvent e) {
        RectF rectF = new RectF();
        selectedPath.computeBounds(rectF, true);
        Region pathRegion = new Region();
        pathRegion.setPath(selectedPath, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

        PointF touch = new PointF(e.getX(), e.getY());

        boolean pathTouch = pathRegion.contains((int) touch.x, (int) touch.y);
        boolean intercept = pathTouch || touchDragging;

        if (intercept) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    startDrag(e.getX(), e.getY());
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!touchDragging) {
                        break;
                    }

                    if (touchXStart == -1 || touchYStart == -1) {
                        startDrag(e.getX(), e.getY());
                    }

                    /* Move the element by the drag offset */
                    processMarqueeMove(touch);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (touchDragging) {
                        // The final position is published with the parent's URI, followed by a
                        // "moved" event, only when a drag actually ran.
                        final Uri uri = Model.elements().getUriForElement(element.getId());
                        Model.notify(uri, element);
                        Model.notifyEvent(uri, "moved");
                    }

                    touchDragging = false;
                    break;
                }
                default: {
                    touchDragging = false;
                    break;
                }
            }
        }
        return intercept;
    }

    /**
     * Both deltas are fractions of the view width. Until a transform starts, a new centre within
     * the touch slop of the current one is ignored; at width 1080 a 24 px slop is about 0.022.
     * After snapping, center_x and center_y are written back as percents and the element is
     * notified. Returns true only when the element moved.
     */
    private boolean processMarqueeMove(PointF pTouch) {
        final float size = getMeasuredWidth();
        final float dX = (pTouch.x - touchXStart) / size;
        final float dY = (pTouch.y - touchYStart) / size;
        float newX = xStart + dX;
        float newY = yStart + dY;

        if (!transforming) {
            final ViewConfiguration config = ViewConfiguration.get(getContext());
            final int minTouchSlopPixels = config.getScaledTouchSlop();
            final float minSlop = minTouchSlopPixels / size;

            final boolean xTouchSlopRegion = Math.abs(elementX - newX) <= minSlop;
            final boolean yTouchSlopRegion = Math.abs(elementY - newY) <= minSlop;

            if (xTouchSlopRegion && yTouchSlopRegion) {
                return false;
            }

            transforming = true;
        }

        elementX = newX;
        elementY = newY;

        elementX = snapAxis(elementX);
        elementY = snapAxis(elementY);

        invalidate();
        requestLayout();

        Element element = getTargetElement();

        if (element == null) {
            return false;
        }

        Map<String, Property> properties = element.properties();

        Property centerX = properties.get("center_x");

        if(centerX != null) {
            centerX.set(elementX * 100);
            Property centerY = properties.get("center_y");
            centerY.set(elementY * 100);
            Uri uri = Model.elements().getUriForElement(element.getId());
            Model.notify(uri, element);
        }

        return true;
    }

    /**
     * A handle of type HANDLE_NONE returns false so the touch passes through; delete and transform
     * handles consume it.
     */
    private boolean processHandleTouch(ElementMarqueeHandleView pView, MotionEvent pE) {

        switch (pView.getType()) {
            case HANDLE_NONE: {
                return false;
            }
            case HANDLE_TRANSFORM: {
                processHandleTransformTouch(pView, pE);
                break;
            }
            case HANDLE_DELETE:
                processHandleDeleteTouch(pView, pE);
                break;
        }
        return true;
    }

    private boolean processEdgeTouch(ElementMarqueeEdgeView pView, MotionEvent pE) {
        boolean intercept = true;

        switch (pView.getType()) {
            case HANDLE_NONE: {
                intercept = false;
                break;
            }
            case HANDLE_RESIZE:
                processHandleResizeTouch(pView, pE);
                break;
        }

        return intercept;
    }

    /**
     * Event coordinates are local to the handle, so the handle's position is added to express the
     * touch relative to the element centre in marquee pixels. Down records the starting angle,
     * radius, rotation and scale. The "transformed" event on up is sent only if rotation or scale
     * changed.
     */
    private void processHandleTransformTouch(ElementMarqueeHandleView pView, MotionEvent pE) {
        if (element == null) {
            return;
        }

        final float width = getMeasuredWidth();
        final float centerX = width * elementX;
        final float centerY = width * elementY;
        float dx = pE.getX() + pView.getX() - centerX;
        float dy = pE.getY() + pView.getY() - centerY;

        if (pE.getAction() == MotionEvent.ACTION_DOWN) {
            touchAngleStart = (float) Math.atan2(dy, dx);
            touchRadiusStart = (float) Math.sqrt((dx * dx) + (dy * dy));
            rotationStart = elementRotation;
            scaleStart = elementScale;
            requestDisallowInterceptTouchEvent(true);
        } else if (pE.getAction() == MotionEvent.ACTION_MOVE) {
            Element currentElement = getTargetElement();
            if (currentElement == null) {
                return;
            }

            processHandleTransformMove(currentElement, dx, dy);
        } else if (pE.getAction() == MotionEvent.ACTION_UP) {
            if (rotationStart != elementRotation || scaleStart != elementScale) {
                final Uri uri = Model.elements().getUriForElement(element.getId());
                Model.notifyEvent(uri, "transformed");
            }
        }
    }


    /**
     * Rotation follows the change of angle around the centre, and scale follows the ratio of
     * radii. From angle 0 to pi/2 adds 90 degrees; 10 + 90 = 100, which snapAngle leaves alone. A
     * radius going from 100 to 150 px with start scale 1 gives 1.5. Properties are written only if
     * present, but a notification is always sent.
     */
    private void processHandleTransformMove(@NonNull Element pElement, float pDx, float pDy) {
        float touchAngle = (float) Math.atan2(pDy, pDx);
        float touchRadius = (float) Math.sqrt((pDx * pDx) + (pDy * pDy));

        elementRotation = snapAngle(rotationStart + ((touchAngle - touchAngleStart) / (float) Math.PI * 180));

        // Brings rotation into [0, 360); the modulo also turns a snapped 360 into 0.
        while (elementRotation < 0) {
            elementRotation += DEGREES_IN_A_CIRCLE;
        }

        elementRotation %= DEGREES_IN_A_CIRCLE;
        elementScale = Math.max(minScale, (scaleStart / touchRadiusStart) * touchRadius);
        invalidate();
        requestLayout();

        Map<String, Property> properties = pElement.properties();

        Property scaleProp = properties.get("scale");

        if(scaleProp != null) {
            scaleProp.set(elementScale);
        }

        Property rotationProp = properties.get("rotation");

        if(rotationProp != null) {
            rotationProp.set(elementRotation);
        }

        final Uri uri = Model.elements().getUriForElement(pElement.getId());
        Model.notify(uri, pElement);
    }

    /**
     * Deletes only if the finger is lifted inside the handle's own bounds, so sliding off before
     * release cancels. The local element is the target and shadows the static field, which is
     * therefore qualified. The listener receives the selection as it was before clearing.
     */
    private void processHandleDeleteTouch(ElementMarqueeHandleView view, MotionEvent e) {
        Element element = getTargetElement();

        if (element == null) {
            return;
        }

        if (e.getAction() == MotionEvent.ACTION_UP) {
            RectF handleRect = new RectF(0, 0, view.getWidth(), view.getHeight());
            boolean delete = handleRect.contains(e.getX(), e.getY());
            if (delete) {
                final Uri uri = Model.elements().getUriForElement(element.getId());
                Model.delete(uri);
                if (marqueeListener != null) {
                    marqueeListener.onElementDeleted(ElementMarqueeView.element, childElement);
                }

                if (element.equals(ElementMarqueeView.element)) {
                    ElementMarqueeView.element = null;
                    childElement = null;
                } else if (element.equals(childElement)) {
                    List<Property> eList = getChildElements(ElementMarqueeView.element);
                    if (eList == null || eList.isEmpty()) {
                        ElementMarqueeView.element = null;
                    }
                    childElement = null;
                }

                handleElementUpdated();
            }
        }
    }

    /**
     * Measures the touch's perpendicular distance from a line through the element centre: for
     * width edges that line is the element's own vertical axis (rotation + 90). On each move the
     * new width is the starting width times the ratio of distances.
     */
    private void processHandleResizeTouch(ElementMarqueeEdgeView view, MotionEvent e) {
        Element element = getTargetElement();

        if (element == null) {
            return;
        }

        float width = getMeasuredWidth();
        Map<String, Property> properties = element.properties();

        Property pX = properties.get("center_x");
        Property pY = properties.get("center_y");

        PointF center = new PointF(pX.asFloat() * width / 100, pY.asFloat() * width / 100);

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            int index = edgeViews.indexOf(view);
            touchScalingWidth = index % 2 != 0;

            PointF touch = new PointF(e.getRawX(), e.getRawY());

            touchRadiusStart = getDistanceFromLineToPoint(center, touchScalingWidth ? elementRotation + 90 : elementRotation, touch);

            Property scale = element.properties().get("width");
            scaleStart = scale.asFloat();
            requestDisallowInterceptTouchEvent(true);
            transforming = true;

            final Uri uri = Model.elements().getUriForElement(element.getId());
            Model.notifyEvent(uri, "resize_started");

        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            PointF touch = new PointF(e.getRawX(), e.getRawY());
            float touchRadius = getDistanceFromLineToPoint(center, touchScalingWidth ? elementRotation + 90 : elementRotation, touch);

            if (touchRadius == 0) {
                touchRadius = 0.01f;
            }

            // Start width 40 with distance 100 px, now 150 px, gives 60. A label subtracts 4
            // divided by its scale, so 58 at scale 2. The result is clamped to 18 to 75 percent.
            if (touchScalingWidth) {
                float ratio = touchRadius / touchRadiusStart;
                float nextWidth = scaleStart * ratio;

                final boolean hasLabel = properties.containsKey("label");

                if (hasLabel) {
                    float labelPadding = 4;
                    Property scale = properties.get("scale");
                    if (scale != null) {
                        labelPadding /= scale.asFloat();
                    }

                    nextWidth -= labelPadding;
                }

                nextWidth = Math.min(Math.max(nextWidth, MIN_WIDTH), MAX_WIDTH);
                PropertyUtils.setOrUpdate(properties, "width", nextWidth);
                elementWidth = nextWidth / 100f;
            } else {
                float ratio = scaleStart / touchRadiusStart;
                float nextHeight = ratio * touchRadius;

                elementHeight = nextHeight;

                Property height = properties.get("height");

                if(height != null) {
                    height.set(elementHeight);
                }

            }

            invalidate();
            requestLayout();

            Uri uri = Model.elements().getUriForElement(element.getId());
            Model.notify(uri, element);

        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            transforming = false;

            final Uri uri = Model.elements().getUriForElement(element.getId());
            Model.notifyEvent(uri, "resized");
        }
    }

    /**
     * Uses the direct coordinate difference when the line is horizontal or vertical, where tan or
     * the perpendicular slope would be unusable. Java's % keeps the sign, so only non-negative
     * angles take these shortcuts. Otherwise it intersects the line with its perpendicular through
     * the point: at 45 degrees, centre (0,0) and point (2,0), the foot is (1,1) and the distance
     * 1.414.
     */
    private float getDistanceFromLineToPoint(PointF pCC, float pRotation, PointF pTP) {
        /* Perpendicular distance from pTP to the line through pCC at the given angle */
        float CCPD = 0f;

        final float normalRotation = pRotation % 180;

        if (normalRotation == 0) {
            float difY = Math.abs(pCC.y - pTP.y);
            CCPD = difY;
        } else if (normalRotation == 90) {
            float difX = Math.abs(pCC.x - pTP.x);
            CCPD = difX;
        } else {
            double m1 = Math.tan(Math.toRadians(pRotation));
            double b1 = pCC.y - (pCC.x * m1);
            double m2 = (-1) / (m1);
            double b2 = pTP.y - (pTP.x * m2);
            double xS = (b2 - b1) / (m1 - m2);
            double yS = m1 * xS + b1;

            CCPD = (float) Math.sqrt(Math.pow(yS - pTP.y, 2) + Math.pow(xS - pTP.x, 2));
        }

        return CCPD;
    }

    /**
     * Runs only when DEBUG is set. It draws the same line and perpendicular as
     * getDistanceFromLineToPoint, for the current resize axis through the element centre and
     * debugTouchPoint, and marks their intersection. It assumes the parent element implements
     * IElementMovable.
     */
    private void debugDraw(Canvas pCanvas) {
        float width = getMeasuredWidth();

        IElementMovable elementMovable = (IElementMovable) element;
        PointF centerPoint = new PointF(elementMovable.getX() * width / 100, elementMovable.getY() * width / 100);

        float rotationForLine;

        if (touchScalingWidth) {
            rotationForLine = elementRotation + 90;
        } else {
            rotationForLine = elementRotation;
        }

        final float normalRotation = rotationForLine % 180;

        if (normalRotation == 0) {
        } else if (normalRotation == 90) {
        } else {
            double m1 = Math.tan(Math.toRadians(rotationForLine));
            double b1 = centerPoint.y - (centerPoint.x * m1);
            double m2 = (-1) / (m1);
            double b2 = debugTouchPoint.y - (debugTouchPoint.x * m2);
            double x = ((b2 - b1) / (m1 - m2));
            double y = m1 * x + b1;

            pCanvas.drawLine(0, (float) b1, width, (float) (width * m1 + b1), solidPaint);
            pCanvas.drawLine(0, (float) b2, width, (float) (width * m2 + b2), solidPaint);
            pCanvas.drawCircle((float) x, (float) y, 2, solidPaint);
        }
    }

    /**
     * Snaps to the nearest multiple of 90 when within 2.5 degrees. 91.5 has remainder 1.5 and
     * becomes 90; 88 has remainder 88, above 87.5, and becomes 90; 45 is unchanged. Negative input
     * is first raised into positive range.
     */
    private float snapAngle(float pRotation) {
        while (pRotation < 0) {
            pRotation += DEGREES_IN_A_CIRCLE;
        }

        float mod = pRotation % 90f;
        if (mod >= SNAP_DEGREES && mod <= 90f - SNAP_DEGREES) {
        } else if (mod < SNAP_DEGREES) {
            pRotation -= mod;
        } else {
            pRotation += 90f - mod;
        }

        return pRotation;
    }

    /**
     * Clamps a centre fraction to [0, 1], then snaps values within 4 dp of the middle to 0.5. At
     * width 1080 and density 3 the margin is 12 / 1080, about 0.011, so 0.505 becomes 0.5.
     */
    private float snapAxis(float pX) {
        int size = getMeasuredWidth();

        float margin = ((float) YublUtils.dpToPx(getContext(), SNAP_MARGIN) / (float) size);

        if (pX < 0f) {
            pX = 0f;
        }else if(pX > 1.0f){
            pX = 1.f;
        } else if (Math.abs(pX - 0.5f) <= margin) {
            pX = 0.5f;
        }

        return pX;
    }
}

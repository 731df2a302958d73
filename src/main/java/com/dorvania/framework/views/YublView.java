/*
 * Renders a Yubl held by a ConversationObjectWrapper into three stacked FrameLayouts: a
 * background, the element views, and notifications on top. setYublWrapper subscribes
 * yublSubscriber to model updates for that yubl and calls render(), which rebuilds every container
 * whenever the isDirty flag is set. A model update marks the view dirty and re-renders it, and a
 * background event swaps the background on the view's queue. The touch, click and long-click
 * listeners hit-test the element views from the topmost down, then publish touch, tap and long_tap
 * events to the Model. Attaching to the window resubscribes and re-renders, detaching
 * unsubscribes, and onMeasure sets the height from the wrapper's height percent.
 */
package com.dorvania.framework.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.exceptions.YublRenderException;
import com.dorvania.framework.factory.YublElementViewFactory;
import com.dorvania.framework.interaction.TouchData;
import com.dorvania.framework.interfaces.ITouchEventHandler;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.interfaces.IYublView;
import com.dorvania.framework.interfaces.YublRenderCallback;
import com.dorvania.framework.mediators.MediaPlayerMediator;
import com.dorvania.framework.views.yubl.YublElementAudioView;
import com.dorvania.framework.views.yubl.YublElementLinkedView;
import com.dorvania.framework.views.yubl.YublElementVideoView;
import com.dorvania.model.Background;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Subscriber;
import com.dorvania.model.Yubl;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YublView extends FrameLayout implements IYublView, ITouchEventHandler, YublRenderCallback {
    private static final String TAG = YublView.class.getSimpleName();
    /**
     * Fade-in length for notification views, passed to AlphaAnimation.setDuration, so it is in
     * milliseconds.
     */
    private static final int DELAY_ANIM_STEP = 500;

    private ConversationObjectWrapper yublWrapper;
    /**
     * Gate for render(): it rebuilds only while this is true. It is set by invalidate(),
     * setYublWrapper and model updates, and cleared at the start of render().
     */
    private boolean isDirty = false;
    /**
     * Reference width in pixels from R.dimen.yubl_size (getDimension returns pixels). onMeasure
     * divides the measured width by it to get scale.
     */
    private float yublSize;
    private FrameLayout backgroundView;
    private FrameLayout elementsView;
    private FrameLayout notificationsView;
    /**
     * Holds the wrappers only while render() builds the element views, and is cleared again before
     * render() returns.
     */
    private List<ElementWrapper> elementWrappers = new ArrayList<>();
    private String conversationId;
    /**
     * Position of the last ACTION_DOWN. Later events are measured against it to decide whether a
     * tap turned into a drag.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Position of the most recent touch event of any kind. The click and long-click listeners use
     * it as the tap point.
     */
    private float touchX;
    private float touchY;
    /**
     * Platform touch slop in pixels from ViewConfiguration. Movement of at least this much on
     * either axis cancels the tap.
     */
    private int tapSlop;
    /**
     * When true, tap and long-tap handling is skipped. It is reset on every ACTION_DOWN and set by
     * drag movement or setIgnoreTap().
     */
    private boolean ignoreTap = false;
    private YublElementAudioView elementAudioView;
    private YublElementVideoView elementVideoView;
    /**
     * Returned by onInterceptTouchEvent, so when true the element views receive no touches.
     */
    private boolean readOnly;
    private YublRenderCallback renderCallback;
    private float scale;
    private MediaPlayerMediator mediaPlayerMediator;
    private Analytics analytics;

    private Subscriber<Yubl> yublSubscriber = new BaseSubscriber<Yubl>() {
        @Override
        public void onUpdate(Uri uri, final Yubl yubl) {
            // The incoming yubl is used only as a non-null signal. Setting isDirty lets
            // setYublWrapper get past its identity check and re-render the current wrapper.
            if (yublWrapper != null && yubl != null) {
                isDirty = true;
                setYublWrapper(conversationId, yublWrapper);
            }
        }

        @Override
        public void onEvent(String event, Map<String, Property> data) {
            // The data map must hold a "background" entry, because asObject() is called on it. A
            // null background object falls back to a plain white one.
            if (event.equals("background_updated")) {
                final Background b = (Background) data.get("background").asObject();
                final Background background = b != null ? b : new Background();
                if (b == null) {
                    background.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
                }
                // Posted so the background views are changed from the view's message queue, not
                // inside the subscriber callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setYublBackground(background);
                    }
                });
            }
        }
    };


    /**
     * YublView public constructor
     *
     * @param context
     * @param attrs
     */
    public YublView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML constructors leave mediaPlayerMediator and analytics null; analytics is then
        // passed as null to the element factory in render().
        initView();
    }

    /**
     * YublView public constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public YublView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public YublView(@NonNull Context context, @NonNull MediaPlayerMediator mediaPlayerMediator, @NonNull Analytics analytics) {
        super(context);
        // initView() reads the same dimension again, so this first assignment is overwritten with
        // an equal value.
        yublSize = context.getResources().getDimension(R.dimen.yubl_size);
        this.mediaPlayerMediator = mediaPlayerMediator;
        this.analytics = analytics;
        initView();
    }

    /**
     * Add a notification view with a fade-in animation
     *
     * @param pView
     * @return the posted runnable, or null if nothing was posted
     */
    public
    @Nullable
    Runnable addNotification(final View pView) {
        // The runnable adds the view and fades it from alpha 0 to 1 over DELAY_ANIM_STEP. Fill
        // before and after keep it invisible until the fade starts and opaque once it ends.
        Runnable animateRunnable = new Runnable() {
            @Override
            public void run() {
                notificationsView.addView(pView);

                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(DELAY_ANIM_STEP);
                animation.setFillBefore(true);
                animation.setFillAfter(true);
                pView.startAnimation(animation);
            }
        };

        // The runnable is only posted when both the container and the view exist. Returning it
        // lets a caller cancel it with removeCallbacks before it runs; null means nothing was
        // posted.
        if (notificationsView != null && pView != null) {
            post(animateRunnable);
        } else {
            animateRunnable = null;
        }

        return animateRunnable;
    }

    /**
     * Remove the particular notificationsView from parent
     *
     * @param pView
     */
    public void removeNotification(View pView) {
        // removeAllViews() replaces notificationsView with a new container. A view added before a
        // re-render is therefore not a child of this one, and removeView leaves it where it is.
        notificationsView.removeView(pView);
    }

    /**
     * Suppresses tap and long-tap dispatch for the current gesture only, since the next
     * ACTION_DOWN clears the flag.
     */
    public void setIgnoreTap() {
        ignoreTap = true;
    }

    /**
     * Set the listener
     *
     * @param callback
     */
    public void setRenderListener(YublRenderCallback callback) {
        this.renderCallback = callback;
    }

    /**
     * Marking the view dirty here means render() runs again on its next call. setYublWrapper and
     * the runnable posted by render() both call invalidate(), so the flag is set again soon after
     * each render.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        isDirty = true;
    }

    /**
     * returns the current conversation id of the Yubl
     *
     * @return
     */
    public String getConversationId() {
        return conversationId;
    }

    /**
     * returns the yubl wrapper
     *
     * @return
     */
    @Override
    public ConversationObjectWrapper getYublWrapper() {
        return yublWrapper;
    }

    /**
     * Update the yubl wrapper
     *
     * @param conversationId
     * @param yublWrapper
     */
    @Override
    public void setYublWrapper(String conversationId, @NonNull ConversationObjectWrapper yublWrapper) {
        // Work is skipped only when the same wrapper instance is passed while the view is clean.
        if (this.yublWrapper != yublWrapper || isDirty) {
            this.conversationId = conversationId;

            ConversationObjectWrapper oldYublWrapper = this.yublWrapper;

            // The subscription changes only when the yubl id changes or the previous wrapper or
            // its id is missing. Passing a new wrapper for the same id keeps the existing
            // subscription.
            if (oldYublWrapper == null ||
                    oldYublWrapper.getId() == null ||
                    !oldYublWrapper.getId().equals(yublWrapper.getId())) {

                // Unsubscribing first drops the listener for the previous yubl, so updates arrive
                // only for the id being subscribed.
                Model.unsubscribe(yublSubscriber);
                Model.yubls().subscribeToYubl(conversationId, yublWrapper.getId(), yublSubscriber);
            }

            this.yublWrapper = yublWrapper;
            isDirty = true;

            // render() reads this.yublWrapper, so the field must be assigned before this call.
            render();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Set in onMeasure as measured width / yublSize, and 0 until the first measure pass.
     */
    public float getScale() {
        return scale;
    }

    @Override
    public void onRenderFailed(YublRenderException exception) {
        if (this.renderCallback != null) {
            this.renderCallback.onRenderFailed(exception);
        }
    }

    @Override
    public void onRenderComplete() {
    }

    /**
     * Re-render the background and the element views if dirty
     */
    @Override
    public void render() {
        // Becomes true for an element-type yubl whose background has an image URL. The image is
        // then dropped and only the background's color is kept.
        boolean minimized = false;
        if (isDirty) {
            isDirty = false;

            // Resets the element views, removes every child and creates new background, element
            // and notification containers, so earlier notifications are dropped as well.
            removeAllViews();

            if (yublWrapper != null) {
                // Set the background

                Yubl yubl = yublWrapper.getYubl();

                Background bkg = yubl.getBackground();
                if (bkg == null) {
                    // Set a default color for the background
                    bkg = new Background();
                    bkg.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
                } else if ("element".equals(yubl.getType()) && !TextUtils.isEmpty(bkg.getUrl())) {
                    minimized = true;
                }

                // Always use a solid color background in minimized view
                if (minimized) {
                    int color = bkg.getColor();
                    bkg = new Background();
                    bkg.setColor(color);
                }

                // Element yubls only get a background in the composer
                if (!"element".equals(yubl.getType()) ||
                        yublWrapper.getYublContext() == ConversationObjectWrapper.YublContext.YUBL_CONTEXT_COMPOSER) {
                    setYublBackground(bkg);
                }

                // Create the element wrappers for Elements
                elementWrappers.clear();
                // The wrapper rebuilds its own element wrappers before they are copied, so each
                // render reflects the current yubl.
                yublWrapper.updateElementWrappers();
                elementWrappers.addAll(yublWrapper.getElementWrappers());

                // Set the audio element view as null everytime we are rendering the new set of elements
                elementAudioView = null;
                elementVideoView = null;

                // Render the Element views
                for (ElementWrapper elementWrapper : elementWrappers) {
                    // The factory may return null, and such elements are skipped. Insertion order
                    // sets the z-order (later views on top), which is why the touch handlers walk
                    // the children in reverse.
                    IYublElementView view = YublElementViewFactory.createYublElementView(getContext(), this, elementWrapper, this, analytics);
                    if (view != null) {
                        if (view instanceof YublElementAudioView) {
                            elementAudioView = (YublElementAudioView) view;
                        } else if (view instanceof YublElementVideoView) {
                            elementVideoView = (YublElementVideoView) view;
                        }
                        elementsView.addView((View) view);
                    }
                }

                // Don't keep a reference to these wrappers
                elementWrappers.clear();

                // A second layout and invalidate are posted 1 ms later, after the current pass.
                // That invalidate() also sets isDirty again.
                postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestLayout();
                                    invalidate();
                                }
                            }
                        , 1

                );
                // callback
                if (renderCallback != null) {
                    // Only reached when a wrapper is present. With no wrapper the view is cleared
                    // but no completion is reported.
                    renderCallback.onRenderComplete();
                }
            }
        }
    }

    /**
     * Clear all elementsView / elementWrappers from the view
     */
    @Override
    public void reset() {
        // Leaves the three empty containers in place and clears the wrapper, but the model
        // subscription stays until detach or a new wrapper.
        removeAllViews();
        this.yublWrapper = null;
    }

    /**
     * bring the particular yublElementView to front
     *
     * @param element
     */
    public void bringElementViewToFront(Element element) {
        // The lookup searches linked views too, so a nested element can be found; bringToFront
        // then acts on that view within its own parent.
        IYublElementView elementView = getElementViewForElement(element);
        if (elementView != null) {
            bringViewToFrontOnUI((View) elementView);
        }
    }

    /**
     * get the YublElementView for Element
     *
     * @param pElement
     * @return
     */
    public IYublElementView getElementViewForElement(Element pElement) {
        return pElement == null ? null : getElementViewForElement(elementsView, pElement.getId());
    }

    /**
     * Returns the MediaPlayerMediator for the Yubl
     *
     * @return
     */
    public MediaPlayerMediator getMediaPlayerMediator() {
        return mediaPlayerMediator;
    }

    /**
     * Reset the element views, remove all views and rebuild the base layout
     */
    @Override
    public void removeAllViews() {
        // Element views are reset while they are still children of elementsView. After
        // super.removeAllViews() they could no longer be reached.
        resetChildViews();
        super.removeAllViews();
        // The containers are rebuilt right away, so calling removeAllViews() on this view leaves
        // the three empty layers instead of nothing.
        initLayout();
    }

    /**
     * Return the Audio yublElementView associated with the Yubl
     *
     * @return
     */
    @Override
    public YublElementAudioView getAudioElementView() {
        return elementAudioView;
    }

    /**
     * Returns the YublVideoView
     *
     * @return YublElementVideoView
     */
    @Override
    public YublElementVideoView getVideoElementView() {
        return elementVideoView;
    }

    @Override
    public TouchData handleTouchEvent(float pX, float pY) {
        // Process the relative touch point for elements and generate the touchdata
        // reversed loop so that we hit the other view in overlap
        int xScaledCow = (int) (pX / getScaleX());
        int yScaledCow = (int) (pY / getScaleY());
        // The topmost (last added) child is asked first, so the visible element wins where views
        // overlap.
        for (int i = elementsView.getChildCount() - 1; i >= 0; i--) {
            View child = elementsView.getChildAt(i);
            if (child instanceof ITouchEventHandler) {
                ITouchEventHandler cowYublView = (ITouchEventHandler) child;
                TouchData touchData = cowYublView.handleTouchEvent(xScaledCow, yScaledCow);
                if (touchData != null) {
                    return touchData;
                }
            }
        }
        // Fall back to YublView (i.e. claim that the touch hit a non-interactable area of the yubl)
        return new TouchData(null, "yubl_touch");
    }

    @Override
    public TouchData handleTapEvent(float pX, float pY) {
        int xScaledCow = (int) (pX / getScaleX());
        int yScaledCow = (int) (pY / getScaleY());

        for (int i = elementsView.getChildCount() - 1; i >= 0; i--) {
            View child = elementsView.getChildAt(i);
            if (child instanceof ITouchEventHandler) {
                ITouchEventHandler cowYublView = (ITouchEventHandler) child;
                TouchData touchData = cowYublView.handleTapEvent(xScaledCow, yScaledCow);
                if (touchData != null) {
                    return touchData;
                }
            }
        }
        // Fall back to YublView (i.e. claim that the touch hit a non-interactable area of the yubl)
        return new TouchData(null, "yubl_tap");
    }

    @Override
    public TouchData handleLongTapEvent(float pX, float pY) {
        int xScaledCow = (int) (pX / getScaleX());
        int yScaledCow = (int) (pY / getScaleY());

        for (int i = elementsView.getChildCount() - 1; i >= 0; i--) {
            View child = elementsView.getChildAt(i);
            if (child instanceof ITouchEventHandler) {
                ITouchEventHandler cowYublView = (ITouchEventHandler) child;
                TouchData touchData = cowYublView.handleLongTapEvent(xScaledCow, yScaledCow);
                if (touchData != null) {
                    return touchData;
                }
            }
        }
        // Fall back to YublView (i.e. claim that the touch hit a non-interactable area of the yubl)
        return new TouchData(null, "yubl_tap");
    }

    // Intercept the touch event if readOnly is true. so that the child view don't
    // get touch event
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only children are cut off. This view's own touch, click and long-click listeners still
        // run when readOnly is true.
        return readOnly;
    }

    /**
     * get all the yubl element views
     *
     * @return
     */
    @Override
    public List<IYublElementView> getElementViews() {
        // Only direct children of elementsView are returned. Views nested inside linked views are
        // not included.
        int viewsCount = elementsView.getChildCount();
        List<IYublElementView> ret = new ArrayList<>(viewsCount);
        for (int i = 0; i < viewsCount; i++) {
            final View child = elementsView.getChildAt(i);
            if (child instanceof IYublElementView) {
                IYublElementView elementView = (IYublElementView) child;
                ret.add(elementView);
            }
        }
        return ret;
    }

    /**
     * handle the events from the remote subscriptions
     *
     * @param event
     * @return
     */
    @Override
    public boolean handleRemoteEvent(RemoteEvent event) {
        Log.d(TAG, "Got an event!");
        String elementId = event.getElementId();
        boolean handled = true;
        // An event without an element id counts as handled. An id with no matching view, or a view
        // that declines the event, returns false.
        if (elementId != null) {
            IYublElementView elementView = getElementViewForElement(elementsView, elementId);

            handled = elementView != null && elementView.handleRemoteEvent(event);
        }
        return handled;
    }

    /**
     * Set the appropriate value for readOnly
     *
     * @param
     */
    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public YublRenderCallback getRenderCallback() {
        return renderCallback;
    }

    @Override
    public void setRenderCallback(YublRenderCallback callback) {
        renderCallback = callback;
    }

    public void deleteElementView(Element element) {

        // The element leaves the wrapper before its view is removed. Both element and yublWrapper
        // must be non-null.
        yublWrapper.removeElement(element.getId());
        View viewToDelete = (View) getElementViewForElement(element);
        elementsView.removeView(viewToDelete);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Example: width 1080 with heightPercent 75 gives an exact height of 810. With no wrapper
        // the factor is 1 and the view is square.
        float scale = yublWrapper != null ? yublWrapper.getHeightPercent() / 100f : 1f;

        // make height based on width * a scaling factor
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int adjustedHeightVal = (int) (width * scale);

        adjustedHeightVal = MeasureSpec.makeMeasureSpec(adjustedHeightVal, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, adjustedHeightVal);
        // Example: width 1080 and yublSize 360 give a scale of 3.0.
        this.scale = (float) width / yublSize;
    }

    @Override
    protected void onAttachedToWindow() {
        // Resubscribes to the current yubl, then posts an onUpdate with the current yubl. This
        // marks the view dirty and re-renders it, which also creates new video views.
        super.onAttachedToWindow();
        // Listen to the current yubl again when the view returns to the window.
        if (yublWrapper != null) {
            Model.unsubscribe(yublSubscriber);
            Model.yubls().subscribeToYubl(conversationId, yublWrapper.getId(), yublSubscriber);
            // An update that came while the view was away is drawn now, as the subscriber would
            // have drawn it.
            post(new Runnable() {
                @Override
                public void run() {
                    // If the wrapper was cleared before the runnable runs, a null yubl is passed
                    // and onUpdate does nothing.
                    yublSubscriber.onUpdate(null, yublWrapper != null ? yublWrapper.getYubl() : null);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The video element is hidden and model updates stop when the view leaves the window.
        if (elementVideoView != null) {
            elementVideoView.setVisibility(GONE);
        }
        Model.unsubscribe(yublSubscriber);
        super.onDetachedFromWindow();
    }

    /**
     * Initialise the basic functionality
     */
    private void initView() {
        // Runs from every constructor, so yublSize, tap slop, the containers and the listeners are
        // always set up.
        yublSize = getContext().getResources().getDimension(R.dimen.yubl_size);
        setHapticFeedbackEnabled(false);
        tapSlop = getHoverTapSlop();
        initLayout();
        initTouchListeners();
    }

    /**
     * Init the Touchnotifications for the yubl
     */
    private void initTouchListeners() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Updated on every event, so the click handlers see the last position, normally
                // the ACTION_UP point.
                touchX = event.getX();
                touchY = event.getY();
                // A new gesture clears ignoreTap, hit-tests the elements, adds the raw x and y to
                // the touch data and publishes a "touch" event for this conversation.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    ignoreTap = false;
                    TouchData touchData = handleTouchEvent(touchX, touchY);
                    if (touchData != null) {
                        Uri yublUri = Model.conversations().getUriForConversation(conversationId);
                        PropertyUtils.setOrUpdate(touchData, "x", touchX);
                        PropertyUtils.setOrUpdate(touchData, "y", touchY);

                        Map<String, Property> data = getTouchEventData(touchData.getYublElementView());
                        data.put("touch", new Property(touchData));
                        Model.notifyEvent(yublUri, "touch", data);
                    }
                } else {
                    // X is checked first, and Y only while X is within slop. Example: with a slop
                    // of 24, a 30 px move on X sets ignoreTap, and a 10 px X with a 25 px Y move
                    // also sets it.
                    if (!ignoreTap) {
                        float difX = Math.abs(touchX - touchStartX);
                        if (difX >= tapSlop) {
                            ignoreTap = true;
                        } else {
                            float difY = Math.abs(touchY - touchStartY);
                            if (difY >= tapSlop) {
                                ignoreTap = true;
                            }
                        }
                    }
                }
                // Returning false lets the view's normal touch handling run, which is what fires
                // the click and long-click listeners below.
                return false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ignoreTap) {
                    TouchData touchData = handleTapEvent(touchX, touchY);
                    if (touchData != null) {
                        Uri yublUri = Model.conversations().getUriForConversation(conversationId);
                        Map<String, Property> data = getTouchEventData(touchData.getYublElementView());
                        data.put("touch", new Property(touchData));
                        Model.notifyEvent(yublUri, "tap", data);
                        // Taps in the "public" and "explore" conversations are also sent, with the
                        // same data map, to the "public_for_user" conversation.
                        if ("public".equals(conversationId)
                                || "explore".equals(conversationId)) {
                            yublUri = Model.conversations().getUriForConversation("public_for_user");
                            Model.notifyEvent(yublUri, "tap", data);
                        }
                    }
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!ignoreTap) {
                    TouchData touchData = handleLongTapEvent(touchX, touchY);
                    if (touchData != null) {
                        Uri yublUri = Model.conversations().getUriForConversation(conversationId);
                        Map<String, Property> data = getTouchEventData(touchData.getYublElementView());
                        data.put("touch", new Property(touchData));
                        Model.notifyEvent(yublUri, "long_tap", data);
                    }
                    // Returning true marks the long press as handled, so the framework skips the
                    // click that would follow on release.
                    return touchData != null;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Init the basic three layout class
     */
    private void initLayout() {
        Context context = getContext();
        if (context != null) {
            // Every layer fills this view. Adding them in the order background, elements,
            // notifications makes the notifications draw on top.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            elementsView = new FrameLayout(context);
            elementsView.setContentDescription("Elements View");
            // This container never intercepts touches, so its children can receive them.
            notificationsView = new FrameLayout(context) {
                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    return false;
                }
            };
            notificationsView.setContentDescription("Notifications View");
            backgroundView = new FrameLayout(context);
            elementsView.setLayoutParams(params);
            notificationsView.setLayoutParams(params);
            backgroundView.setLayoutParams(params);
            addView(backgroundView);
            addView(elementsView);
            addView(notificationsView);
        }

    }

    /**
     * Provide the touch event data
     *
     * @param elementView
     * @return
     */
    private Map<String, Property> getTouchEventData(@Nullable IYublElementView elementView) {
        // Holds "cow" (the current wrapper) and, when an element was hit, "element". The callers
        // add "touch" afterwards.
        Map<String, Property> data = new HashMap<>(1);
        data.put("cow", new Property(yublWrapper));
        if (elementView != null) {
            ElementWrapper elementWrapper = elementView.getElementWrapper();
            data.put("element", new Property(elementWrapper.getElement()));
        }
        return data;
    }

    /**
     * Post the action to bring the view forward
     *
     * @param view
     */
    private void bringViewToFrontOnUI(@NonNull final View view) {
        // Posted so the reorder runs on the view's queue. Because it changes the child order, it
        // also changes which element the touch handlers try first.
        post(new Runnable() {
            @Override
            public void run() {
                view.bringToFront();
            }
        });
    }

    /**
     * Finds the element view for pElementID, searching linked views too
     *
     * @param pParent
     * @param pElementID
     * @return
     */
    private IYublElementView getElementViewForElement(ViewGroup pParent, String pElementID) {
        // Depth-first search in child order. A linked view whose own id does not match is searched
        // recursively, and the first match is returned.
        int viewsCount = pParent.getChildCount();
        for (int i = 0; i < viewsCount; i++) {
            final View child = pParent.getChildAt(i);
            if (child instanceof IYublElementView) {
                IYublElementView ret = (IYublElementView) child;
                ElementWrapper elementWrapper = ret.getElementWrapper();
                if (elementWrapper != null) {
                    String curElementId = elementWrapper.getId();
                    if ((curElementId != null && curElementId.equals(pElementID))) {
                        return ret;
                    }
                }
                if (ret instanceof YublElementLinkedView) {
                    ret = getElementViewForElement((YublElementLinkedView) ret, pElementID);
                    if (ret != null) {
                        return ret;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Set the Yubl background.
     *
     * @param background
     */
    private boolean setYublBackground(@NonNull Background background) {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        // The background container holds at most one child, so index 0 is the current background
        // view or null.
        View backgroundImageView = backgroundView.getChildAt(0);
        String url = background.getUrl();
        if (url == null || url.length() == 0) {
            // A color background reuses an existing plain View. An image view, or no view at all,
            // is replaced by a new plain View.
            if (backgroundImageView == null || backgroundImageView instanceof BackgroundImageView) {
                backgroundView.removeAllViews();
                backgroundImageView = new View(context);
                backgroundView.addView(backgroundImageView);
            }
            backgroundImageView.setBackgroundColor(background.getColor());
        } else {
            // An image background reuses an existing BackgroundImageView and otherwise replaces
            // the child with one.
            if (!(backgroundImageView instanceof BackgroundImageView)) {
                backgroundView.removeAllViews();
                backgroundImageView = new BackgroundImageView(context);
                backgroundView.addView(backgroundImageView);
            }
            // The render callback is passed to the image loader, so loading results can reach it.
            ImageLoader.loadAndCenterCrop(getContext(), url, (ImageView) backgroundImageView, renderCallback);
        }

        // Laid out as a square of the measured width, which is 0 before the first measure pass.
        int size = getMeasuredWidth();
        backgroundImageView.layout(0, 0, size, size);
        return true;
    }

    /**
     * Uses the general scaled touch slop from ViewConfiguration for tap detection.
     */
    private int getHoverTapSlop() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        return vc.getScaledTouchSlop();
    }

    /**
     * True when the view's top is at or below the top of the screen and its bottom is above the
     * display height. The context must be an Activity for the cast to succeed.
     */
    private boolean viewOnScreen() {
        Activity activity = (Activity) getContext();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        int[] location = new int[2];
        this.getLocationOnScreen(location);
        int viewTop = location[1];

        return viewTop >= 0 && (viewTop + getMeasuredHeight() < screenHeight);
    }

    /**
     * Image view for URL backgrounds, cropped to fill with CENTER_CROP.
     */
    private class BackgroundImageView extends ImageView {
        public BackgroundImageView(Context context) {
            super(context);
            setScaleType(ScaleType.CENTER_CROP);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Force bg image to be square.
            int size = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            super.onMeasure(size, size);
        }
    }

    /**
     * safely reset all the element views
     */
    private void resetChildViews() {

        // Only direct children of elementsView are reset; views nested inside linked views are
        // reached only if their parent resets them.
        for (int i = 0; i < elementsView.getChildCount(); i++) {
            View child = elementsView.getChildAt(i);
            if (child instanceof IYublElementView) {
                IYublElementView elementView = (IYublElementView) child;
                elementView.reset();
            }
        }
    }
}

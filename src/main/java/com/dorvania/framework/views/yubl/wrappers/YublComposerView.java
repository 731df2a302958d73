/*
 * Wraps a YublView canvas in a RelativeLayout composer that stacks a placeholder text, an
 * ElementMarqueeView selection overlay, a video watermark and close, expand and parked overlay
 * controls over it, and switches between a square full canvas and several mini sizes. Two Model
 * subscribers feed in yubl updates and edit events, and conversation tap, long-tap and touch
 * events filtered to this yubl; touches select elements through the marquee, which calls back here
 * for selection order, deletion and background drags. Horizontal background drags drive a lazily
 * created BackgroundColourSource, whose chosen colour is written to the yubl and broadcast as an
 * event. onMeasure derives the height from the current ComposerViewState and stores it on the
 * wrapper as a percentage of width. Subscriptions are made in setYublWrapper and on attach, and
 * dropped on detach.
 */
package com.dorvania.framework.views.yubl.wrappers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.composer.controllers.BackgroundColourSource;
import com.dorvania.app.toolbox.ComposerUtils;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.exceptions.YublRenderException;
import com.dorvania.framework.interaction.TouchData;
import com.dorvania.framework.interfaces.IElementMarqueeView;
import com.dorvania.framework.interfaces.IElementWithMedia;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.interfaces.IYublView;
import com.dorvania.framework.interfaces.ViewWithText;
import com.dorvania.framework.interfaces.YublRenderCallback;
import com.dorvania.framework.mediators.MediaPlayerMediator;
import com.dorvania.framework.utils.YublTextUtils;
import com.dorvania.framework.views.YublView;
import com.dorvania.framework.views.yubl.YublElementAudioView;
import com.dorvania.framework.views.yubl.YublElementVideoView;
import com.dorvania.framework.views.yubl.composer.ElementMarqueeView;
import com.dorvania.framework.views.yubl.watermark.YublPlaybackView;
import com.dorvania.framework.views.yubl.watermark.YublPullableIconView;
import com.dorvania.model.Background;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Conversation;
import com.dorvania.model.Element;
import com.dorvania.model.Elements;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Subscriber;
import com.dorvania.model.Yubl;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IYublView mostly by delegating to the inner yublView, and also receives marquee
 * callbacks, render results and background colour picks.
 */
public class YublComposerView extends RelativeLayout implements IYublView, IElementMarqueeView, YublRenderCallback, BackgroundColourSource.BackgroundColourSourceListener {

    private static final String TAG = YublComposerView.class.getSimpleName();

    /**
     * Inner canvas that renders the yubl and owns the element views; the getters and render calls
     * below forward to it.
     */
    private YublView yublView;
    private TextView placeholderView;
    /**
     * Pixel heights read from resources in init; the minimum is used for text and parked layouts,
     * and exceeding the maximum while in MINI_WRAP_ELEMENT makes onMeasure switch state.
     */
    private int minCanvasHeight;
    private int maxCanvasHeight;
    /**
     * Starts as FULL_COMPOSER in init; it decides the measured height, which overlays are visible,
     * whether canvas taps deselect and whether touches select elements.
     */
    private ComposerViewState composerViewState;
    private ImageView closeButton;
    /**
     * Holds one listener, replaced on each add; requestClose, onTap and the delete callback call
     * it without a null check, so it has to be set before those paths run.
     */
    private YublComposerViewListener yublComposerViewListener;
    private ElementMarqueeView mMarqueeView;
    private YublPlaybackView videoWatermarkView;
    private TextView parkedMessage;
    private Analytics analytics;
    /**
     * Created on the first horizontal background drag over a colour background and discarded in a
     * posted runnable after a colour is chosen, so each drag gesture gets a fresh source.
     */
    private BackgroundColourSource backgroundColourSource;
    /**
     * Set by any edit that changes layout; when true, contracting from MINI_EXPANDED goes to
     * MINI_PARKED instead of wrapping the single element, and it is cleared only when a deletion
     * leaves exactly one element.
     */
    private boolean yublFullSizeRequired;

    /**
     * Receives conversation-wide interaction events; the handlers check the event's yubl id
     * themselves, so taps on other yubls are ignored.
     */
    private Subscriber<Conversation> yublInConversationSubscriber = new BaseSubscriber<Conversation>() {
        @Override
        public void onEvent(final String event, final Map<String, Property> data) {
            // Posting moves the dispatch onto the view's UI thread queue, so the handlers can
            // change views whatever thread delivered the event.
            post(new Runnable() {
                @Override
                public void run() {
                    if (event.equals("tap")) {
                        onTap(data);
                    } else if (event.equals("long_tap")) {
                        onLongTap(data);
                    } else if (event.equals("touch")) {
                        onTouch(data);
                    }
                }
            });
        }
    };


    /**
     * FULL_COMPOSER and MINI_EXPANDED measure as a square, MINI_WRAP_ELEMENT fits the single
     * element, MINI_PARKED uses the minimum height, and MINI_MINIMISED keeps a minimum height
     * while hidden.
     */
    public enum ComposerViewState {
        FULL_COMPOSER,
        MINI_MINIMISED,
        MINI_WRAP_ELEMENT,
        MINI_EXPANDED,
        MINI_PARKED,
    }


    /**
     * Callbacks to the hosting screen for closing, state changes, element taps, canvas taps and
     * deletions.
     */
    public interface YublComposerViewListener {
        void onCloseButtonClicked();

        void onExpandContractButtonClicked(ComposerViewState newState);

        void onElementTapped(IYublElementView yublElementView, Map<String, Property> touch);

        void onCanvasTapped();

        void onElementDeleted(Element element);
    }

    public YublComposerView(Context pContext) {
        super(pContext);
        init(pContext);
    }

    public YublComposerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YublComposerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onRenderFailed(YublRenderException exception) {
        // Only logs; the watermark and placeholder keep their previous state when rendering fails.
        Log.e(TAG, "Rendering of composer Yubl failed: ", exception);
    }

    @Override
    public void onRenderComplete() {
        // Element views exist only after rendering, so this is the point where the watermark can
        // be bound to a video view.
        initMediaListener();
    }

    /**
     * Pauses whichever of the video and audio element views exist; either may be null when the
     * yubl has no such element.
     */
    public void stopMediaPlayback() {
        IElementWithMedia videoElementView = yublView.getVideoElementView();
        if (videoElementView != null) {
            videoElementView.pause();
        }
        IElementWithMedia audioElementView = yublView.getAudioElementView();
        if (audioElementView != null) {
            audioElementView.pause();
        }
    }

    /**
     * The watermark is shown only when expanded is true and a video element view exists; every
     * other case hides it.
     */
    public void refreshVideoWatermarkVisibility(boolean expanded) {
        if (expanded) {
            IElementWithMedia view = yublView.getVideoElementView();
            if (view != null) {
                setVideoWatermarkVisibility(VISIBLE);
                return;
            }
        }

        setVideoWatermarkVisibility(GONE);
    }

    /**
     * Reports whether closing would lose work: more than one element, a single non-text element, a
     * single text element with a non-empty label, or a background with an image URL. Example: one
     * text element with an empty label over a plain colour background returns false, so close
     * skips the confirmation dialog.
     */
    public boolean isYublModified() {
        List<Element> elements = yublView.getYublWrapper().getYubl().elements();
        if (elements.size() > 1) {
            return true;
        } else {
            if (elements.size() == 1) {
                Element element = elements.get(0);
                if ("text".equals(element.getType())) {
                    // Assumes every text element carries a label property.
                    String labelText = element.properties().get("label").asString();
                    if (!TextUtils.isEmpty(labelText)) {
                        return true;
                    }
                } else {
                    return true;
                }
            }

            Background background = yublView.getYublWrapper().getYubl().getBackground();
            return background != null && !TextUtils.isEmpty(background.getUrl());
        }
    }

    /**
     * Closes straight away when nothing is worth keeping, otherwise asks for confirmation first.
     */
    public void requestClose() {
        if (isYublModified()) {
            showExitConfirmationDialog();
        } else {
            yublComposerViewListener.onCloseButtonClicked();
        }
    }

    public ComposerViewState getComposerViewState() {
        return composerViewState;
    }

    /**
     * Only updates the field and overlay visibility; the new height takes effect on the next
     * measure pass. The marquee is shown only in FULL_COMPOSER and MINI_EXPANDED, so elements can
     * be manipulated only in those states.
     */
    public void setComposerViewState(ComposerViewState composerViewState) {
        this.composerViewState = composerViewState;
        mMarqueeView.setComposerViewState(composerViewState);
        expandContractButton.setVisibility(composerViewState == ComposerViewState.FULL_COMPOSER ? GONE : VISIBLE);
        mMarqueeView.setVisibility(
                composerViewState == ComposerViewState.FULL_COMPOSER ||
                        composerViewState == ComposerViewState.MINI_EXPANDED ? VISIBLE : GONE);
    }

    public void setTopButtonVisibility(int visibility) {
        expandContractButton.setVisibility(visibility);
        closeButton.setVisibility(visibility);
    }

    /**
     * The contract icon appears only in MINI_EXPANDED; every other state shows the expand icon.
     */
    public void setExpandContractButton() {
        int imageResource = composerViewState == ComposerViewState.MINI_EXPANDED ? R.drawable.ic_co_ge_contract : R.drawable.ic_co_ge_expand;
        expandContractButton.setImageResource(imageResource);
    }

    @Override
    public ConversationObjectWrapper getYublWrapper() {
        return yublView.getYublWrapper();
    }

    /**
     * Listens to the current yubl, both for data updates and for edit events raised by element
     * views.
     */
    private Subscriber<Yubl> yublSubscriber = new BaseSubscriber<Yubl>() {
        @Override
        public void onUpdate(Uri uri, Yubl yubl) {
            if (yubl != null) {
                String conversationId = yublView.getConversationId();
                ConversationObjectWrapper yublWrapper = yublView.getYublWrapper();
                // An update with the same id keeps the existing wrapper; a different id gets a new
                // wrapper that carries over the conversation id and the old yubl context.
                if (!yublWrapper.getId().equals(yubl.getId())) {
                    yublWrapper = new ConversationObjectWrapper(conversationId, yubl, yublWrapper.getYublContext());
                }
                // Goes through setYublWrapper, which also resubscribes to the possibly new yubl
                // id.
                setYublWrapper(conversationId, yublWrapper);
            }
        }

        @Override
        public void onEvent(String event, Map<String, Property> data) {
            if (event != null) {
                switch (event) {
                    case "element_deleted": {
                        // Assumes an element_deleted event always carries the deleted element.
                        Element element = (Element) data.get("element").asObject();

                        yublView.deleteElementView(element);
                        placeholderView.setVisibility(placeholderNeeded(yublView.getYublWrapper()) ? VISIBLE : GONE);
                        // Deleting down to a single element clears the full-size flag, so
                        // contracting may wrap the element again.
                        updateYublFullSizeState();
                        break;
                    }
                    case "text_edited": {
                        // Posted so the placeholder and marquee update on the UI thread after the
                        // current event has been handled.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                placeholderView.setVisibility(placeholderNeeded(yublView.getYublWrapper()) ? VISIBLE : GONE);
                                mMarqueeView.handleElementUpdated();
                            }
                        });
                        break;
                    }
                    // All these edits change size, position or styling, so the yubl is marked as
                    // no longer fitting a wrapped mini canvas.
                    case "resized":
                    case "text_alignment_changed":
                    case "text_color_changed":
                    case "text_font_changed":
                    case "transformed":
                    case "moved":
                        yublFullSizeRequired = true;
                        break;
                }
            }
        }
    };

    @Override
    public void setYublWrapper(String conversationId, @NonNull ConversationObjectWrapper yublWrapper) {
        // Unsubscribing first keeps yublSubscriber tied to a single yubl when the wrapper is
        // swapped.
        Model.unsubscribe(yublSubscriber);
        Model.yubls().subscribeToYubl(conversationId, yublWrapper.getId(), yublSubscriber);
        yublView.setYublWrapper(conversationId, yublWrapper);
        // Clears any selection, since the selected element may belong to the previous yubl.
        mMarqueeView.setElement(null);
        // Requires a non-null background; the placeholder text takes a colour chosen for contrast
        // with the background colour.
        placeholderView.setTextColor(
                YublTextUtils.getTextColorForBackground(getContext(), yublWrapper.getYubl().getBackground().getColor()));
    }

    @Override
    public void setReadOnly(boolean readOnly) {

    }

    @Override
    public void render() {
        yublView.render();
        // The placeholder is recomputed after each render because the element set may have
        // changed.
        placeholderView.setVisibility(placeholderNeeded(yublView.getYublWrapper()) ? VISIBLE : GONE);
    }

    @Override
    public void reset() {
        yublView.reset();
    }

    @Override
    public YublElementAudioView getAudioElementView() {
        return yublView.getAudioElementView();
    }

    @Override
    public YublElementVideoView getVideoElementView() {
        return yublView.getVideoElementView();
    }

    @Override
    public List<IYublElementView> getElementViews() {
        return yublView.getElementViews();
    }

    @Override
    public boolean handleRemoteEvent(RemoteEvent event) {
        return false;
    }

    @Override
    public YublRenderCallback getRenderCallback() {
        return yublView.getRenderCallback();
    }

    @Override
    public void setRenderCallback(YublRenderCallback callback) {
        yublView.setRenderCallback(callback);
    }

    @Override
    public void invalidate() {
        // Invalidates the inner canvas too, so a redraw request reaches the rendered elements.
        super.invalidate();
        yublView.invalidate();
    }

    public Element getSelectedElement() {
        return mMarqueeView.getElement();
    }

    public Element getTargetElement() {
        // Read from ElementMarqueeView statically, not from this marquee instance.
        return ElementMarqueeView.getTargetElement();
    }

    /**
     * The marquee's return value decides whether the canvas is told to ignore a tap; the returned
     * view belongs to the marquee's target element, which can differ from the argument.
     */
    public IYublElementView selectElement(Element element) {
        boolean selected = mMarqueeView.setElement(element, null);
        Element selectedElement = ElementMarqueeView.getTargetElement();
        if (selected) {
            yublView.setIgnoreTap();
        }
        return yublView.getElementViewForElement(selectedElement);
    }

    /**
     * Returns the view of the child element, not of its parent.
     */
    public IYublElementView selectElement(Element element, Element childElement) {
        if (mMarqueeView.setElement(element, childElement)) {
            yublView.setIgnoreTap();
        }
        return yublView.getElementViewForElement(childElement);
    }

    public void deselectElement() {
        mMarqueeView.setElement(null);
    }

    public IYublElementView getElementViewForElement(Element element) {
        return yublView.getElementViewForElement(element);
    }

    /**
     * Replaces any previously set listener rather than adding another.
     */
    public void addYublComposerViewListener(YublComposerViewListener yublComposerViewListener) {
        this.yublComposerViewListener = yublComposerViewListener;
    }

    /**
     * Stores the analytics instance in the field; the inner YublView is constructed in init,
     * before any call to this setter can run.
     */
    public void setAnalytics(@NonNull final Analytics analytics){
        this.analytics = analytics;
    }

    /**
     * Looked up from the inflated overlay in addButtons, which init runs before any state change
     * touches it.
     */
    private ImageView expandContractButton;

    @Override
    public boolean dispatchTouchEvent(@NonNull final MotionEvent event) {
        mMarqueeView.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onElementSelected(@NonNull final Element element, @Nullable final Element childElement) {
        Yubl yubl = this.yublView.getYublWrapper().getYubl();
        if (yubl != null) {
            // Video elements keep their list position and stacking.
            if (!element.getType().equals("video")) {
                bringElementToFront(yubl.elements(), element);
            }
            if (childElement != null) {
                Property extrasProp = element.properties().get("extras");
                if (extrasProp != null) {
                    Property elementsProperty = extrasProp.asMap().get("elements");
                    if (elementsProperty != null) {
                        List<Property> linkedElementProps = elementsProperty.asList();
                        bringElementToFront(linkedElementProps, childElement);
                    }
                }
            }
        }
    }

    @Override
    public void onElementDeleted(@NonNull final Element element, @Nullable final Element childElement) {
        // When a child element is given, it is the one reported as deleted rather than its parent.
        if (childElement != null) {
            yublComposerViewListener.onElementDeleted(childElement);
        } else {
            yublComposerViewListener.onElementDeleted(element);
        }
    }

    /**
     * Only colour backgrounds are dragged; a background with an image URL ignores horizontal
     * drags.
     */
    @Override
    public void onBackgroundDragX(final float xDelta) {
        Yubl pYubl = this.yublView.getYublWrapper().getYubl();
        if (pYubl != null) {
            Background background = pYubl.getBackground();
            if (background != null && (background.getUrl() == null || background.getUrl().length() == 0)) {
                // The first drag of a gesture creates and starts the source; later deltas in the
                // same gesture reuse it.
                if (this.backgroundColourSource == null) {
                    backgroundColourSource = new BackgroundColourSource(getContext(), this.yublView, this, pYubl);
                    backgroundColourSource.startSource();
                }
                this.backgroundColourSource.scroll(xDelta);
            }
        }
    }

    @Override
    public void onBackgroundDragY(final float xDelta) {
    }

    @Override
    public void onDragStop() {
        // Ends the scroll only; the source itself is removed once onBackgroundColour runs.
        if (this.backgroundColourSource != null) {
            this.backgroundColourSource.endScroll();
        }
    }

    @Override
    public void onBackgroundColour(final int color) {
        Yubl pYubl = this.yublView.getYublWrapper().getYubl();
        if (pYubl != null) {
            Background background = new Background();
            background.setColor(color);
            pYubl.setBackground(background);
            int textColor = YublTextUtils.getTextColorForBackground(getContext(), color);
            placeholderView.setTextColor(textColor);

            ElementWrapper elementWrapper = getYublWrapper().getSingleElementWrapper();
            if (elementWrapper != null && "text".equals(elementWrapper.getType())) {
                // The color_changed flag marks a text colour picked by the user; until it is set,
                // the text follows the background's contrast colour.
                Property colorChangedProperty = elementWrapper.getElement().properties().get("color_changed");
                if (!PropertyUtils.asBoolean(colorChangedProperty, false)) {
                    silentUpdateTextColor(elementWrapper, textColor);
                }
            }

            Uri uri = Model.yubls().getUriForYubl(yublView.getConversationId(), pYubl.getId());
            Map<String, Property> data = new HashMap<>(1);
            data.put("background", new Property(background));
            Model.notifyEvent(uri, "background_updated", data);
        }

        // Posted so the source is removed after this callback returns instead of during its own
        // notification.
        post(new Runnable() {
            @Override
            public void run() {
                if (backgroundColourSource != null) {
                    backgroundColourSource.removeSource();
                    backgroundColourSource = null;
                }
            }
        });
    }

    /**
     * Anchors the watermark at the bottom-right corner with equal right and bottom margins, hidden
     * until a render finds a video element.
     */
    protected void initPlayVideoWaterMark(Context context) {
        int iconsMargin = getResources().getDimensionPixelSize(R.dimen.yubl_icon_margin);
        videoWatermarkView = new YublPlaybackView(context, yublView, YublPullableIconView.PullType.PULL_LEFT, 1);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, iconsMargin, iconsMargin);
        addView(videoWatermarkView, params);
        setVideoWatermarkVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Layout previews in edit mode use the default RelativeLayout measurement, skipping the
        // model-dependent height logic.
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 1080 in FULL_COMPOSER or MINI_EXPANDED gives a height of 1080, a
            // square canvas.
            int height = calculateYublViewHeight(width);
            /**
             * If the height exceeds the mini canvas max height while still wrapping an element, switch state.
             */
            if (height > maxCanvasHeight && composerViewState == ComposerViewState.MINI_WRAP_ELEMENT) {
                // From MINI_WRAP_ELEMENT, expandContractView moves to MINI_EXPANDED, so a text
                // element too tall for the mini canvas gets the full-size editor.
                expandContractView();
            }
            // Records the height on the wrapper as a percentage of width, so element positions can
            // scale to the canvas.
            calculateCanvasHeight(width, height);
            // Forces this exact height on all children, whatever height the parent offered.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Lays the marquee over the whole view after the normal layout, so its coordinates match
        // the canvas.
        mMarqueeView.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            Model.conversations().subscribeToConversation(yublView.getConversationId(), yublInConversationSubscriber);
            ConversationObjectWrapper yublWrapper = yublView.getYublWrapper();
            if (yublWrapper != null) {
                Model.unsubscribe(yublSubscriber);
                Model.yubls().subscribeToYubl(yublView.getConversationId(), yublWrapper.getId(), yublSubscriber);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both subscribers are dropped so no events are posted into a detached view.
        Model.unsubscribe(yublInConversationSubscriber);
        Model.unsubscribe(yublSubscriber);
        super.onDetachedFromWindow();
    }

    private void setVideoWatermarkVisibility(int visibility) {
        if (videoWatermarkView != null) {
            videoWatermarkView.setVisibility(visibility);
        }
    }

    /**
     * Handles taps only for this yubl: a tap on an element finds the matching view by id and
     * reports it with the touch map, while a tap on empty canvas deselects and reports a canvas
     * tap in MINI_EXPANDED or FULL_COMPOSER only.
     */
    private void onTap(Map<String, Property> data) {
        Property yublProp = data.get("cow");
        if (yublProp != null) {
            ConversationObjectWrapper cow = (ConversationObjectWrapper) yublProp.asObject();
            if (cow != null && getYublWrapper().getId().equals(cow.getId())) {
                Property elementProp = data.get("element");
                if (elementProp != null) {
                    String elementId = ((Element)elementProp.asObject()).getId();
                    List<IYublElementView> elementViews = yublView.getElementViews();
                    for (IYublElementView elementView : elementViews) {
                        ElementWrapper elementWrapper = elementView.getElementWrapper();
                        if (elementWrapper.getId().equals(elementId)) {
                            // A webLinkButton tap also reports a canvas tap, before the element
                            // tap.
                            if (elementWrapper.getElement().getType().equals("webLinkButton")) {
                                yublComposerViewListener.onCanvasTapped();
                            }
                            // Assumes an element tap always carries a touch map.
                            Map<String, Property> touchData = data.get("touch").asMap();
                            yublComposerViewListener.onElementTapped(elementView, touchData);
                            return;
                        }
                    }
                } else if (composerViewState == ComposerViewState.MINI_EXPANDED || composerViewState == ComposerViewState.FULL_COMPOSER) {
                    mMarqueeView.setElement(null);
                    yublComposerViewListener.onCanvasTapped();
                }
            }
        }
    }

    /**
     * A long press on an element other than the selected one clears the selection; a long press on
     * the selected element keeps it.
     */
    private void onLongTap(Map<String, Property> data) {
        Property yublProp = data.get("cow");
        if (yublProp != null) {
            ConversationObjectWrapper cow = (ConversationObjectWrapper) yublProp.asObject();
            if (cow != null && getYublWrapper().getId().equals(cow.getId())) {
                Property elementProp = data.get("element");
                if (elementProp != null) {
                    Element selectedElement = mMarqueeView.getElement();
                    if (selectedElement != null) {
                        Element element = (Element) elementProp.asObject();
                        if (!element.getId().equals(selectedElement.getId())) {
                            mMarqueeView.setElement(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Touches select elements and start a drag in every state except MINI_WRAP_ELEMENT, where the
     * wrapped element cannot be grabbed.
     */
    private void onTouch(final Map<String, Property> data) {
        if (composerViewState != ComposerViewState.MINI_WRAP_ELEMENT) {
            Property yublProp = data.get("cow");
            if (yublProp != null) {
                ConversationObjectWrapper cow = (ConversationObjectWrapper) yublProp.asObject();
                if (cow != null && getYublWrapper().getId().equals(cow.getId())) {
                    // Posted again so selection happens after the current event has been processed
                    // on the UI thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Property elementProp = data.get("element");
                            if (elementProp != null) {
                                Element element = (Element) elementProp.asObject();
                                Property touchDataProp = data.get("touch");
                                TouchData touchData;
                                Element childElement;
                                if (touchDataProp != null) {
                                    touchData = (TouchData) touchDataProp.asObject();
                                } else {
                                    touchData = null;
                                }
                                if (touchData != null) {
                                    // A child element is taken only from the touch data's
                                    // child_element entry; without it the whole element is
                                    // selected.
                                    Property childElementProp = touchData.get("child_element");
                                    if (childElementProp != null) {
                                        childElement = (Element) childElementProp.asObject();
                                    } else {
                                        childElement = null;
                                    }
                                } else {
                                    childElement = null;
                                }
                                if (childElement == null) {
                                    selectElement(element);
                                } else {
                                    selectElement(element, childElement);
                                }
                                if (touchData != null) {
                                    // Missing coordinates are passed to the marquee as -1.
                                    mMarqueeView.startDrag(PropertyUtils.asFloat(touchData.get("x"), -1f), PropertyUtils.asFloat(touchData.get("y"), -1f));
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Children are added in stacking order: canvas, placeholder, marquee, watermark, then the
     * overlay controls, so each later view draws above the earlier ones.
     */
    private void init(Context pContext) {
        initYublView(pContext);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        placeholderView = new TextView(pContext);
        placeholderView.setText(pContext.getText(R.string.new_text_placeholder));
        placeholderView.setLayoutParams(params);
        placeholderView.setGravity(Gravity.CENTER);
        placeholderView.setTextSize(18);
        addView(placeholderView);

        mMarqueeView = new ElementMarqueeView(pContext);
        mMarqueeView.setLayoutParams(params);
        addView(mMarqueeView);
        mMarqueeView.addListener(this);

        setContentDescription(TAG);
        initPlayVideoWaterMark(pContext);
        // Must run before any setComposerViewState call, since that method uses the expand button
        // found here.
        addButtons();
        minCanvasHeight = getResources().getDimensionPixelSize(R.dimen.mini_composer_min_height_text);
        maxCanvasHeight = getResources().getDimensionPixelSize(R.dimen.mini_composer_max_height);
        // Set directly rather than through setComposerViewState, so the overlay controls keep the
        // visibility given by the inflated layout.
        composerViewState = ComposerViewState.FULL_COMPOSER;
        mMarqueeView.setComposerViewState(composerViewState);
    }

    /**
     * Clears the full-size flag only when exactly one element remains; any other count leaves it
     * as it was.
     */
    private void updateYublFullSizeState(){
        List<Element> elements = yublView.getYublWrapper().getYubl().elements();
        if (elements.size() == 1) {
            yublFullSizeRequired = false;
        }
    }

    private void addButtons() {
        // Inflating with this as root attaches the overlay to the composer and returns the
        // composer itself, so the lookups below search the whole view.
        View buttons = inflate(getContext(), R.layout.composer_overlay, this);
        closeButton = (ImageView) buttons.findViewById(R.id.close);
        expandContractButton = (ImageView) buttons.findViewById(R.id.expand);
        parkedMessage = (TextView) buttons.findViewById(R.id.parked);
        expandContractButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandContractView();
            }
        });
        // Without a listener the close tap only hides the parked message; with one it resets the
        // icon to expand and goes through requestClose.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yublComposerViewListener != null) {
                    expandContractButton.setImageResource(R.drawable.ic_co_ge_expand);
                    requestClose();
                }
                parkedMessage.setVisibility(INVISIBLE);
            }
        });
        // Tapping the parked message expands the canvas, because MINI_PARKED always moves to
        // MINI_EXPANDED.
        parkedMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandContractView();
            }
        });
    }

    private void showExitConfirmationDialog() {
        Context context = getContext();
        // Cancel only dismisses the dialog; the confirm button closes through the listener,
        // discarding the yubl.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.composer_exit_dialog_title))
                .setCancelable(true)
                .setNegativeButton(context.getString(R.string.dialog_cancel), null)
                .setPositiveButton(context.getString(R.string.composer_exit_dialog_delete), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        yublComposerViewListener.onCloseButtonClicked();
                    }
                }).show();
    }

    /**
     * Binds the watermark to the rendered video view, or hides it when the yubl has no video.
     */
    private void initMediaListener() {
        IElementWithMedia view = yublView.getVideoElementView();
        if (view == null) {
            setVideoWatermarkVisibility(GONE);
        } else {
            videoWatermarkView.setMediaElementView(view);
            setVideoWatermarkVisibility(VISIBLE);
        }
    }

    /**
     * Advances the mini state, updates the button icon, tells the listener, then hides element
     * views and shows the parked message when the new state is MINI_PARKED.
     */
    private void expandContractView() {
        ComposerViewState state = determineNewViewState();
        setComposerViewState(state);
        setExpandContractButton();

        if (yublComposerViewListener != null) {
            yublComposerViewListener.onExpandContractButtonClicked(composerViewState);
        }

        boolean parked = composerViewState == ComposerViewState.MINI_PARKED;
        parkedMessage.setVisibility(parked ? VISIBLE : INVISIBLE);
        setElementViewsVisibility(parked ? GONE : VISIBLE);

        int totalElementViews = getElementViews().size();

        // When parked, the placeholder can show only if element views exist, and the parked
        // message takes a colour that contrasts with the background.
        if (parked) {
            if (totalElementViews > 0) {
                placeholderView.setVisibility(placeholderNeeded(yublView.getYublWrapper()) ? VISIBLE : GONE);
            } else {
                placeholderView.setVisibility(GONE);
            }

            Background background = getYublWrapper().getYubl().getBackground();
            if (background != null) {
                int color = background.getColor();
                int textColor = YublTextUtils.getTextColorForBackground(getContext(), color);
                parkedMessage.setTextColor(textColor);
            }
        }

        // Posted so centring and refreshing the single element run after the state change has been
        // applied; re-setting its own wrapper makes the element view apply it again.
        post(new Runnable() {
            @Override
            public void run() {
                centreElement();
                IYublElementView elementView = getSingleElementView();
                if (elementView != null) {
                    elementView.setElementWrapper(elementView.getElementWrapper());
                }
            }
        });
    }

    private void setElementViewsVisibility(int visibility) {
        List<IYublElementView> elementViews = getElementViews();
        for (IYublElementView elementView : elementViews) {
            elementView.setVisibility(visibility);
        }
    }

    /**
     * Cycles states: MINI_WRAP_ELEMENT and MINI_PARKED go to MINI_EXPANDED; MINI_EXPANDED goes to
     * MINI_WRAP_ELEMENT only for a single element on a colour background with no layout edits,
     * otherwise to MINI_PARKED; FULL_COMPOSER and MINI_MINIMISED go to MINI_WRAP_ELEMENT.
     */
    private ComposerViewState determineNewViewState() {
        ComposerViewState state;
        switch (composerViewState) {
            case MINI_WRAP_ELEMENT:
            case MINI_PARKED:
                state = ComposerViewState.MINI_EXPANDED;
                break;
            case MINI_EXPANDED:
                List<ElementWrapper> elementWrappers = yublView.getYublWrapper().getElementWrappers();
                boolean isImageBackground;
                Background background = getYublWrapper().getYubl().getBackground();
                // Requires the background to be non-null.
                isImageBackground = background.getUrl() != null && !background.getUrl().isEmpty();
                state = (ComposerUtils.getSingleElementWrapper(elementWrappers) == null || isImageBackground || yublFullSizeRequired) ?
                        ComposerViewState.MINI_PARKED :
                        ComposerViewState.MINI_WRAP_ELEMENT;
                break;
            default:
                state = ComposerViewState.MINI_WRAP_ELEMENT;
                break;
        }
        return state;
    }

    /**
     * The placeholder is needed only without a background image, and then only for a single text
     * element with an empty or missing label, or for a yubl with no elements.
     */
    private boolean placeholderNeeded(ConversationObjectWrapper cow) {
        boolean needed = false;
        Yubl yubl = cow.getYubl();
        if (TextUtils.isEmpty(yubl.getBackground().getUrl())) {
            if (ComposerUtils.isSingleTextElementYubl(cow)) {
                Element element = yubl.elements().get(0);
                String label = PropertyUtils.asString(element.properties().get("label"), "");
                needed = TextUtils.isEmpty(label);
            } else {
                if (yubl.elements().size() == 0) {
                    needed = true;
                }
            }
        }
        return needed;
    }

    /**
     * A single non-text element uses its own minimum height resource; text or any other element
     * count uses minCanvasHeight.
     */
    private int calculateYublViewHeight(int width) {
        int minHeight;
        ElementWrapper elementWrapper = getYublWrapper().getSingleElementWrapper();
        if (elementWrapper != null && !elementWrapper.getType().equals("text")) {
            minHeight = getResources().getDimensionPixelSize(R.dimen.mini_composer_min_height_other);
        } else {
            minHeight = minCanvasHeight;
        }

        int height;
        switch (composerViewState) {
            case MINI_WRAP_ELEMENT:
                height = calculateSingleElementHeight(width, minHeight);
                // Visibility is changed as a side effect of measuring: wrapping shows the composer
                // again and minimising hides it.
                setVisibility(VISIBLE);
                break;
            case MINI_PARKED:
                height = minCanvasHeight;
                break;
            case MINI_MINIMISED:
                height = minHeight;
                // The minimised composer keeps its minimum height while invisible, so it still
                // occupies layout space.
                setVisibility(INVISIBLE);
                break;
            // FULL_COMPOSER and MINI_EXPANDED fall through to a square canvas.
            default:
                height = width;
                break;

        }
        return height;
    }

    private void calculateCanvasHeight(int width, int height) {
        // Only wrap and minimised states store their real ratio; every other state stores 100,
        // including MINI_PARKED. Example: width 1080 and height 270 give 25.
        float percentHeight = 100;
        if (composerViewState == ComposerViewState.MINI_WRAP_ELEMENT || composerViewState == ComposerViewState.MINI_MINIMISED) {
            percentHeight = ((float) height / (float) width) * 100;
        }
        ConversationObjectWrapper yublWrapper = yublView.getYublWrapper();
        if (yublWrapper != null) {
            float currentHeight = yublWrapper.getHeightPercent();
            // The wrapper is updated, and a wrapped element recentred, only when the percentage
            // changes, so repeated measure passes do no extra work.
            if (currentHeight != percentHeight) {
                yublWrapper.setHeightPercent(percentHeight);
                if (composerViewState == ComposerViewState.MINI_WRAP_ELEMENT) {
                    centreElement();
                }
            }
        }
    }

    /**
     * Only a single text element can grow the canvas: its height property, a percentage of width,
     * plus 5 is turned into pixels. Example: height 20 at width 1080 gives 25% of 1080, 270
     * pixels, which is used when it exceeds minHeight; non-text elements keep minHeight.
     */
    private int calculateSingleElementHeight(int width, int minHeight) {
        int height = 0;
        IYublElementView elementView = getSingleElementView();
        if (elementView != null) {
            Element element = elementView.getElementWrapper().getElement();
            if (element.getType().equals("text")) {
                Property heightProperty = element.properties().get("height");
                // Assumes a text element always has a height property.
                float elementHeight = heightProperty.asFloat() + 5f;
                height = (int) ((width * elementHeight) / 100.0);
            }

            if (height > minHeight && composerViewState == ComposerViewState.MINI_WRAP_ELEMENT) {
                centreElement();
                minHeight = height;
            }
        }
        return minHeight;
    }

    /**
     * Acts only on a single element view that has a center_y property: the value is set to 50 and
     * text views are made focusable.
     */
    private void centreElement() {
        IYublElementView elementView = getSingleElementView();
        if (elementView != null) {
            Element element = elementView.getElementWrapper().getElement();
            Property yProp = element.properties().get("center_y");
            if (yProp != null) {
                float currentHeight = yProp.asFloat();
                if (currentHeight != 50f) {
                    yProp.set(50f);
                }
                if (elementView instanceof ViewWithText) {
                    ((ViewWithText) elementView).setTextViewFocusable(true);
                }
            }
        }
    }

    @Nullable
    private IYublElementView getSingleElementView(){
        List<IYublElementView> elementViews = getElementViews();
        return elementViews != null && elementViews.size() == 1 ? elementViews.get(0) : null;
    }

    private void initYublView(Context context) {
        // Built during construction, when the analytics field has not been assigned yet;
        // registering this as render callback lets onRenderComplete bind the watermark.
        yublView = new YublView(context, new MediaPlayerMediator(), analytics);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        yublView.setLayoutParams(params);
        addView(yublView);
        yublView.setRenderCallback(this);
    }

    /**
     * Removes the element by id and appends it, so list order matches the view just raised to the
     * front.
     */
    private void bringElementToFront(Elements elements, Element selectedElement) {
        elements.remove(selectedElement.getId());
        elements.add(selectedElement);
        yublView.bringElementViewToFront(selectedElement);
    }

    private void bringElementToFront(List<Property> elementProps, Element selectedElement) {
        // Scans from the end and moves only the first match found to the end; with no match the
        // list is unchanged but the view is still raised.
        for (int index = elementProps.size() - 1; index >= 0; index--) {
            Property elementProp = elementProps.get(index);
            if (selectedElement.equals(elementProp.asObject())) {
                Property elementPropRef = elementProp;
                elementProps.remove(index);
                elementProps.add(elementPropRef);
                break;
            }
        }
        yublView.bringElementViewToFront(selectedElement);
    }

    /**
     * Writes the colour without setting color_changed, so later background changes keep
     * recolouring this text, then notifies the element's URI so observers see the change.
     */
    private void silentUpdateTextColor(ElementWrapper elementWrapper, int textColor) {
        PropertyUtils.setOrUpdateColor(elementWrapper.getElement().properties(), "color", textColor);
        Element element = elementWrapper.getElement();
        Uri uri = Model.elements().getUriForElement(elementWrapper.getId());
        Model.notify(uri, element);
    }

}

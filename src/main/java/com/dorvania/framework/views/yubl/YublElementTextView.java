/*
 * Shows one text element of a composed canvas as an editable multi-line field and keeps it in sync
 * with that element's model properties in both directions. setElementWrapper subscribes to the
 * element and, on the UI thread, copies label, alignment, font and colour into the view. Edits
 * flow back through afterTextChanged and setElementPropertiesFromView, which write the label and
 * the measured width and height. onLayout applies the element's position, scale, rotation and
 * alpha and stores the label with its on-screen line breaks. Model events (resize, select,
 * deselect) reach the view through elementSubscriber, which toggles focus, fixes the width or
 * deletes an empty element.
 */
package com.dorvania.framework.views.yubl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.framework.ElementSubscriber;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interaction.TouchData;
import com.dorvania.framework.interfaces.ITouchEventHandler;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.interfaces.ViewWithText;
import com.dorvania.framework.interfaces.YublRenderCallback;
import com.dorvania.framework.utils.YublTextUtils;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.framework.views.YublView;
import com.dorvania.framework.views.yubl.components.YublEditText;
import com.dorvania.framework.views.yubl.composer.ElementMarqueeView;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Subscriber;
import com.dorvania.model.Yubl;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.util.Map;

@SuppressLint("ViewConstructor")
public class YublElementTextView extends YublEditText implements IYublElementView, ITouchEventHandler, ViewWithText {

    private static final String TAG = YublElementTextView.class.getSimpleName();

    private static final float FONT_SIZE_DEFAULT = 50.0f;
    /**
     * Padding in model units; getScale turns it into pixels, e.g. (int)(2 * 21.6 - 0.5) = 42 px on
     * each side.
     */
    private static final float WIDTH_PADDING = 2f;
    private static final float HEIGHT_PADDING = 1f;
    /**
     * Width cap in model units, used as a pixel limit of (int)(75 * 21.6 + 0.5) = 1620 px in
     * onMeasure and as a model clamp in the layout listener.
     */
    private static final int MAX_WIDTH = 75;
    /**
     * Milliseconds to wait before announcing element_selected after a touch-down.
     */
    private static final int DELAY_SELECTION = 100;

    protected ElementWrapper elementWrapper;
    protected YublView yublView;

    private YublRenderCallback renderCallback;
    /**
     * Owning conversation object; its isEditing flag decides whether touches are handled, whether
     * edits are announced and how the width is measured.
     */
    private ConversationObjectWrapper wrapper;
    /**
     * Label with emoji inserted, rebuilt on every setElementWrapper pass; null makes the view show
     * empty text.
     */
    private Spannable richLabel;

    // keep track of whether text has been manually resized
    private boolean widthFixed = false;

    public YublElementTextView(final Context context, ConversationObjectWrapper wrapper) {
        super(context, null, R.attr.ComposerEditStyle);
        this.wrapper = wrapper;
        init(context);
    }

    @Override
    public void onFirstView() {
    }

    @Override
    public Message getPostingErrorMessage() {
        // Only an empty text yields an error; any non-empty text returns null, meaning nothing
        // blocks posting.
        String text = getText().toString();
        Message m = null;
        if (text.isEmpty()) {
            m = new Message();
            Resources res = getResources();
            m.title = res.getString(R.string.composer_error_title);
            m.message = res.getString(R.string.composer_error_message);
        }
        return m;
    }

    @Override
    public boolean handleRemoteEvent(RemoteEvent event) {
        return false;
    }

    @Override
    public YublRenderCallback getRenderCallback() {
        return this.renderCallback;
    }

    @Override
    public void setRenderCallback(final YublRenderCallback callback) {
        this.renderCallback = callback;
    }

    @Override
    public YublView getYublView() {
        return yublView;
    }

    @Override
    public void setYublView(final YublView yublView) {
        this.yublView = yublView;
    }

    @Override
    public ElementWrapper getElementWrapper() {
        return this.elementWrapper;
    }

    /**
     * Applies a model element to the view, but only once a YublView is set; with none, the call is
     * ignored and no subscription is made.
     */
    @Override
    public void setElementWrapper(final ElementWrapper elementWrapper) {
        final YublView yublView = getYublView();
        if (yublView != null) {
            // Subscribes only when the element id changes, dropping the old subscription first, so
            // repeated calls for the same element don't stack subscribers.
            if (this.elementWrapper == null || !elementWrapper.getId().equals(this.elementWrapper.getId())) {
                if (this.elementWrapper != null) {
                    Model.unsubscribe(elementSubscriber);
                }
                Model.elements().subscribeToElement(elementWrapper.getId(), elementSubscriber);
                this.elementWrapper = elementWrapper;
            }

            // Properties are read now, but the view is changed in the posted runnable, so the
            // update runs on the UI thread after this call returns.
            final Map<String, Property> properties = elementWrapper.getElement().properties();
            final String alignment = PropertyUtils.asString(properties.get("justification"), "");
            final int gravity = alignmentAsInt(alignment);
            final Context context = yublView.getContext().getApplicationContext();
            final Typeface tf = YublTextUtils.getTypeface(context, PropertyUtils.asString(properties.get("font_name"), ""));
            post(new Runnable() {
                @Override
                public void run() {
                    String label = PropertyUtils.asString(properties.get("label"), "");
                    richLabel = YublTextUtils.insertEmoji(label, getContext());
                    if (richLabel != null) {
                        int selectedStart;
                        String currentText = getText().toString();
                        // Text set here is wrapped between ignoreTextChanges and trackTextChanges,
                        // and trackTextChanges runs on both branches.
                        ignoreTextChanges();
                        // Skipping an identical label keeps the caret where the user left it while
                        // typing.
                        if (!richLabel.toString().equals(currentText)) {
                            selectedStart = getSelectionStart();
                            setText(YublTextUtils.makeEmojiSafe(richLabel.toString()));
                            String actualText = getText().toString();
                            // Clamps the caret to the new text length, e.g. caret at 10 and new
                            // text of 7 chars gives 7, since setSelection past the end would be
                            // out of range.
                            if (selectedStart > actualText.length()) { // Emoji length can be different that the actual text.length(). So we fix it :)
                                selectedStart = actualText.length();
                            }
                            setSelection(selectedStart);
                        }
                    } else {
                        setText("");
                    }
                    trackTextChanges();
                    setGravity(gravity | Gravity.CENTER_VERTICAL);
                    // Missing colour falls back to 0, which as an ARGB int is fully transparent.
                    setTextColor(PropertyUtils.asColor(properties.get("color"), 0));

                    // Text size is a fixed 95 px, not taken from the model.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 95.0f);

                    if (tf != null) {
                        setTypeface(tf);
                    }

                    // The listener removes itself on its first call, so it runs once per
                    // application of the element.
                    addOnLayoutChangeListener(onLayoutChangeListener);
                    invalidate();
                    requestLayout();
                }
            });
        }
    }

    /**
     * Drops the element subscription and resets the wrapper; assumes an element wrapper has been
     * set.
     */
    @Override
    public void reset() {
        setAnimation(null);
        Model.unsubscribe(elementSubscriber);
        elementWrapper.reset();
    }

    /**
     * Every layout request also reapplies the padding through setLayout.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        setLayout();
    }

    /**
     * Touches are taken only while editing, and only claimed when the edit text consumed them and
     * the element is currently selected in the marquee.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean certainlyUs = false;
        if (wrapper.isEditing()) {
            boolean used = super.onTouchEvent(event);
            boolean selected = ElementMarqueeView.isSelected(this.getElementWrapper().getElement());
            if (selected && event.getAction() == MotionEvent.ACTION_DOWN) {
                // delayed so that keyboard transition can take place first
                postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Announces selection on the element's URI through the model rather than
                    // acting directly.
                    Model.notifyEvent(Model.elements().getUriForElement(elementWrapper.getId()), "element_selected");
                }
            }, DELAY_SELECTION);
            }
            certainlyUs = used && selected;
        }
        return certainlyUs;
    }

    /**
     * Touch, tap and long tap all use the same hit test, returning this view as the target or null
     * when the point lies outside.
     */
    @Override
    public TouchData handleTouchEvent(final float pX, final float pY) {
        boolean isTouchInView = pointInView(pX, pY);
        return isTouchInView ? new TouchData(this) : null;
    }

    @Override
    public TouchData handleTapEvent(final float pX, final float pY) {
        boolean isTouchInView = pointInView(pX, pY);
        return isTouchInView ? new TouchData(this) : null;
    }

    @Override
    public TouchData handleLongTapEvent(final float pX, final float pY) {
        boolean isTouchInView = pointInView(pX, pY);
        return isTouchInView ? new TouchData(this) : null;
    }

    /**
     * Enables or disables typing and selection as one switch; focusing also restores the default
     * text-selection menu.
     */
    @Override
    public void setTextViewFocusable(final boolean focusable) {
        setFocusable(focusable);
        setFocusableInTouchMode(focusable);
        setEnabled(focusable);
        setClickable(focusable);
        if (focusable) {
            requestFocus();
            setCustomSelectionActionModeCallback(null);
        } else {
            clearFocus();
            // onCreateActionMode returning false stops the selection action mode from starting, so
            // no copy or paste bar shows while unfocused.
            ActionMode.Callback callback = new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false; // Return false if nothing is done
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            };

            setCustomSelectionActionModeCallback(callback);
        }
    }

    @Override
    public YublEditText getTextView() {
        return this;
    }

    /**
     * Writes user edits back to the model; needs both an element and a YublView, otherwise only
     * logs a warning.
     */
    @Override
    protected void afterTextChanged(Editable s) {
        final YublView yublView = getYublView();

        if (this.elementWrapper != null && yublView != null) {
            // Fix element height and width
            measure(0, 0);
            setElementPropertiesFromView();

            // text_edited is announced on the yubl's URI only in editing mode.
            if (wrapper.isEditing()) {
                String id = yublView.getConversationId();
                String yublId = yublView.getYublWrapper().getId();
                Model.notifyEvent(Model.yubls().getUriForYubl(id, yublId), "text_edited");
            }
        } else {
            Log.w(TAG, "No yubl or no element.");
        }
    }

    /**
     * Triggers requestLayout so the padding is applied once the view is in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestLayout();
    }

    /**
     * Sets width from the model or a cap, and always leaves height unconstrained so the text grows
     * downwards as lines wrap; without a YublView the parent's specs are used unchanged.
     */
    protected void onMeasure(int measureWidth, int measureHeight) {

        final YublView yublView = getYublView();

        if (yublView != null) {
            float scale = getScale();
            int widthPadding = (int) (WIDTH_PADDING * scale - 0.5f);

            Yubl yubl = yublView.getYublWrapper().getYubl();
            boolean isEditable = yubl != null && wrapper.isEditing();
            // A fixed width (after a resize) or a read-only yubl uses the model width exactly,
            // e.g. width 50 gives (int)(50 * 21.6 + 0.5) = 1080 px plus 84 px padding = 1164 px;
            // with no width property the incoming spec is kept.
            if (widthFixed || !isEditable) {
                // The text has an explicit width from the model
                Property widthProp = elementWrapper.getElement().properties().get("width");
                if (widthProp != null) {
                    int textWidth = (int) (this.elementWrapper.getElement().properties().get("width").asFloat() * scale + 0.5f);
                    measureWidth = View.MeasureSpec.makeMeasureSpec(textWidth + widthPadding * 2, View.MeasureSpec.EXACTLY);
                }
            } else {
                // If the text has not explicitly be set, limit the width on screen
                int maxWidth = (int) (MAX_WIDTH * scale + 0.5f);
                // While freely editing, text wraps at most at 1620 + 84 = 1704 px but may be
                // narrower.
                measureWidth = View.MeasureSpec.makeMeasureSpec(maxWidth + widthPadding * 2, View.MeasureSpec.AT_MOST);
            }
            measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        super.onMeasure(measureWidth, measureHeight);
    }

    /**
     * After layout, places the view from the element's centre, scale, rotation and alpha, then
     * refreshes the wrapped label; each step needs element, YublView, its wrapper and yubl to be
     * present.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final Element element = elementWrapper.getElement();
        if (element != null) {
            final YublView yublView = getYublView();
            if (yublView != null) {
                ConversationObjectWrapper yub = yublView.getYublWrapper();
                if (yub != null) {
                    Yubl yubl = yub.getYubl();
                    if (yubl != null) {
                        final Map<String, Property> properties = element.properties();
                        final float centerX = PropertyUtils.asFloat(properties.get("center_x"), 0.0f);
                        final float centerY = PropertyUtils.asFloat(properties.get("center_y"), 0.0f);
                        float scale = PropertyUtils.asFloat(properties.get("scale"), 1.0f);
                        // Element scale is multiplied by half the YublView's scale, e.g. element
                        // scale 1.0 with a YublView scale of 2 gives 1.0.
                        scale *= yublView.getScale() / 2.0f;
                        final float rotation = PropertyUtils.asFloat(properties.get("rotation"), 0.0f);
                        final float alpha = PropertyUtils.asFloat(properties.get("alpha"), 1.0f);
                        YublUtils.applyTransform(this, centerX, centerY, scale, rotation, alpha);

                        // Recalculate line wrapping, only applies to editable elements but is also good for the rendered png
                        recalculateLabelLineWrapping();
                    }
                }
            }
        }
    }

    private void init(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        // Multi-line text with sentence capitals; together with disabled horizontal scrolling,
        // long text wraps inside the width from onMeasure.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PHONETIC | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        setHorizontallyScrolling(false);
        setHintTextColor(ContextCompat.getColor(context, R.color.element_text_hint));
        setSingleLine(false);
        setLineSpacing(0, 1);
        setHapticFeedbackEnabled(false);
    }

    /**
     * Pixels per model unit, a constant 2160 / 100 = 21.6 once a YublView is set; 0 before that,
     * which makes padding negative and would make model widths divide by zero.
     */
    private float getScale() {
        if (yublView == null) {
            return 0.0f;
        }
        int renderedYublSize = 2160;
        int displayedYublSize = 100;
        return renderedYublSize / (float) displayedYublSize;
    }

    /**
     * Pads the view by 2 model units sideways and 1 vertically, i.e. 42 and 21 px at scale 21.6;
     * skipped until layout params exist.
     */
    private void setLayout() {
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        if (lp != null) {
            float scale = getScale();
            int widthPadding = (int) (WIDTH_PADDING * scale - 0.5f);
            // (int)(1 * 21.6 - 0.5) = 21 px.
            int heightPadding = (int) (HEIGHT_PADDING * scale - 0.5f);
            setPadding(widthPadding, heightPadding, widthPadding, heightPadding);
        }
    }

    /**
     * Maps the point into the view's untransformed coordinates, so rotation and scale from
     * applyTransform are taken into account before the bounds check.
     */
    private boolean pointInView(float pX, float pY) {
        PointF transformedCoords = YublUtils.getTransformedCoords(this, pX, pY);
        RectF rect = new RectF(0f, 0f, getWidth(), getHeight());
        return rect.contains(transformedCoords.x, transformedCoords.y);
    }

    /**
     * Copies text and content size back into the model and notifies only if something changed;
     * returns early when the element has no label property.
     */
    private void setElementPropertiesFromView() {
        boolean shouldUpdate = false;
        Element element = elementWrapper.getElement();
        Map<String, Property> properties = element.properties();
        Property labelProp = properties.get("label");
        if (labelProp == null) {
            return;
        }

        // Update element text
        String newTextString = getText().toString();
        if (!labelProp.asString().equals(newTextString)) {
            labelProp.set(newTextString);
            shouldUpdate = true;
        }

        // Update element frame
        int viewWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int viewHeight = getMeasuredHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        Property widthProp = properties.get("width");
        Property heightProp = properties.get("height");
        float scale = getScale();
        // Converts pixels to model units, e.g. 1620 px / 21.6 = 75.
        float selectionPerimeterWidth = viewWidth / scale;
        float selectionPerimeterHeight = viewHeight / scale;
        // Width and height are written only if their properties already exist; missing ones are
        // not created.
        if (widthProp != null && widthProp.asFloat() != selectionPerimeterWidth) {
            widthProp.set(selectionPerimeterWidth);
            shouldUpdate = true;
        }
        if (heightProp != null && heightProp.asFloat() != selectionPerimeterHeight) {
            heightProp.set(selectionPerimeterHeight);
            shouldUpdate = true;
        }

        if (shouldUpdate) {
            elementWrapper.notifyOnElementUpdate();
        }
    }

    @SuppressLint("RtlHardcoded")
    private int alignmentAsInt(String alignment) {
        switch (alignment) {
            case "center":
                return Gravity.CENTER_HORIZONTAL;
            case "right":
                return Gravity.RIGHT;
            default:
                return Gravity.LEFT;
        }
    }

    /**
     * Stores the label with explicit line breaks matching the current layout's wrapping.
     */
    private void recalculateLabelLineWrapping() {
        Element element = elementWrapper.getElement();
        Map<String, Property> properties = element.properties();
        Property labelProperty = properties.get("label");
        if (labelProperty == null) {
            return;
        }
        final StringBuilder textWithWrappingBuilder = new StringBuilder();
        // Joins each laid-out line and adds a newline where the layout wrapped without one, e.g.
        // "hello world" shown as "hello " and "world" becomes "hello \nworld".
        for (int i = 0, total = getLineCount(); i < total; i++) {
            int start = getLayout().getLineStart(i);
            int end = getLayout().getLineEnd(i);
            String line = getText().toString().substring(start, end);
            textWithWrappingBuilder.append(line);

            // Lines already ending in a typed newline get no second one, so the user's own breaks
            // are not doubled.
            if (line.length() > 0 && line.charAt(line.length() - 1) != '\n') {
                textWithWrappingBuilder.append('\n');
            }
        }

        // Remove last new line
        if (textWithWrappingBuilder.length() > 0 && textWithWrappingBuilder.charAt(textWithWrappingBuilder.length() - 1) == '\n') {
            textWithWrappingBuilder.deleteCharAt(textWithWrappingBuilder.length() - 1);
        }

        Property labelWithWrappingProperty = properties.get("label_with_wrapping");
        // Writes and notifies only when the wrapped text differs, so repeated layouts of unchanged
        // text don't send updates; the property is created when absent.
        if (labelWithWrappingProperty == null ||
                !textWithWrappingBuilder.toString().equals(labelWithWrappingProperty.asString())) {
            if (labelWithWrappingProperty == null) {
                labelWithWrappingProperty = new Property(textWithWrappingBuilder.toString());
            } else {
                labelWithWrappingProperty.set(textWithWrappingBuilder.toString());
            }
            properties.put("label_with_wrapping", labelWithWrappingProperty);
            element.setProperties(properties);
            elementWrapper.notifyOnElementUpdate();
        }
    }

    /**
     * Deletes the element from the model when its text is empty; any text keeps it.
     */
    private void removeIfEmpty() {
        if (!TextUtils.isEmpty(getText())) {
            return;
        }
        String elementId = elementWrapper.getId();
        if (elementId != null) {
            Model.delete(Model.elements().getUriForElement(elementId));
        }
    }

    /**
     * Routes model events for this element to the view before passing them on to the base
     * subscriber.
     */
    private Subscriber<Element> elementSubscriber = new ElementSubscriber(this) {
        @Override
        public void onEvent(String uri, Map<String, Property> eventData) {
            if (uri.equals("resize_started")) {
                // Once a resize starts, onMeasure uses the model width exactly; nothing here sets
                // widthFixed back to false.
                widthFixed = true;
            } else if (uri.equals("element_selected")) {
                setTextViewFocusable(true);
            } else if (uri.equals("element_deselected")) {
                // Empty text is removed before focus is dropped, so deselecting an untouched text
                // element deletes it.
                removeIfEmpty();
                setTextViewFocusable(false);
            }
            super.onEvent(uri, eventData);
        }
    };

    /**
     * Runs after the first layout following setElementWrapper to store the laid-out size and cap
     * the model width at 75 units.
     */
    private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            removeOnLayoutChangeListener(this);
            if (elementWrapper != null) {
                Property widthProp = elementWrapper.getElement().properties().get("width");
                // A missing width falls back to a zero property that is not put into the map, so
                // the comparison below sees no change.
                if (widthProp == null) {
                    widthProp = new Property(0f);
                }
                float widthBeforeResize = widthProp.asFloat();
                setElementPropertiesFromView();

                float newWidth = widthProp.asFloat();
                // Widths above 75 are stored as the integer 75, e.g. 80.4 becomes 75.
                if (newWidth > MAX_WIDTH) {
                    newWidth = MAX_WIDTH;
                    widthProp.set((int) newWidth);
                }

                // If width property has changed, notify on the property update
                if (newWidth != widthBeforeResize) {
                    elementWrapper.notifyOnElementUpdate();
                }

            }
        }
    };
}

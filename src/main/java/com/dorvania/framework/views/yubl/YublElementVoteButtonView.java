/*
 * Draws a circular vote button inside a yubl view, with an editable auto-sizing label and a badge
 * that shows the vote count. setElementWrapper subscribes to the element's events, applies its
 * asset action and text colour, and then posts updateElementView, which renders the label and asks
 * for a new layout. Selection events turn the label's focusability on and off; in editing mode,
 * touches that land on the circle are claimed and other touches are forwarded to the text field.
 * Remote radio interaction events write the vote count into the element's state metadata and
 * refresh the badge, which looks different depending on network state.
 */
package com.dorvania.framework.views.yubl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.app.utils.ViewUtils;
import com.dorvania.framework.ElementSubscriber;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interaction.TouchData;
import com.dorvania.framework.interfaces.ElementWithNotifications;
import com.dorvania.framework.interfaces.INotificationBadgeListener;
import com.dorvania.framework.interfaces.ITouchEventHandler;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.interfaces.ViewWithText;
import com.dorvania.framework.interfaces.YublRenderCallback;
import com.dorvania.framework.utils.BadgeManager;
import com.dorvania.framework.utils.YublTextUtils;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.framework.views.YublView;
import com.dorvania.framework.views.yubl.components.EditTextWithAutoSize;
import com.dorvania.framework.views.yubl.components.YublEditText;
import com.dorvania.framework.views.yubl.composer.ElementMarqueeView;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Subscriber;
import com.dorvania.model.assets.Asset;
import com.dorvania.model.assets.Event;
import com.dorvania.model.toolbox.NetworkUtils;
import com.dorvania.model.toolbox.PropertyUtils;

import java.util.HashMap;
import java.util.Map;

public class YublElementVoteButtonView extends ViewGroup implements IYublElementView, ViewWithText, ITouchEventHandler, ElementWithNotifications {

    private static final float BUTTON_PRESSED_OPACITY = 0.8f;
    /**
     * Default width and height as a fraction of the parent's width, used when the element has no
     * size properties.
     */
    private static final float BUTTON_SIZE_PERCENT = 0.5f;
    private final String TAG = YublElementVoteButtonView.class.getSimpleName();
    private final PointF BUTTON_SIZE_POINT = new PointF(BUTTON_SIZE_PERCENT, BUTTON_SIZE_PERCENT);
    /**
     * Base label size, divided by the yubl view's scale in renderTextElement; for example, a scale
     * of 2 gives 20 dip.
     */
    private final float FONT_SIZE_DEFAULT = 40;

    /**
     * Inset on each side of the label, as a fraction of measured width; for example, a width of
     * 200 gives a padding of 16 and leaves 168 for the text.
     */
    private final float PADDING_TEXT = 0.08f;

    private final BadgeManager badgeManager = new BadgeManager();

    private ConversationObjectWrapper conversationObjectWrapper;
    private ElementWrapper elementWrapper;
    private Paint paint = new Paint();
    private INotificationBadgeListener badgeDefaultListener = null;
    private boolean viewIsAttached;
    private YublView yublView;
    /**
     * Does nothing until a YublView has been set. In editing mode it focuses the label; otherwise
     * it refreshes the badge. It then re-renders the label between ignoreTextChanges and
     * trackTextChanges, and forces a redraw and relayout.
     */
    private Runnable updateElementView = new Runnable() {
        @Override
        public void run() {
            if (yublView != null) {

                if (conversationObjectWrapper.isEditing()) {
                    editText.requestFocus();
                } else {
                    setBadgeNotification(NetworkUtils.isOnline(getContext()));
                }

                editText.setYublView(yublView);
                YublUtils.applyTransform(YublElementVoteButtonView.this, elementWrapper.getElement());
                editText.ignoreTextChanges();
                renderTextElement(yublView);
                editText.trackTextChanges();
                invalidate();
                requestLayout();
            }
        }
    };
    private EditTextWithAutoSize editText;
    private Runnable enableTextViewFocusable = new Runnable() {
        @Override
        public void run() {
            setTextViewFocusable(true);
        }
    };
    /**
     * Selection enables the label after a 100 ms delay. Deselection cancels any pending enable
     * before posting the disable, so a quick select-then-deselect cannot leave the text editable.
     */
    private Subscriber<Element> elementSubscriber = new ElementSubscriber(this) {
        @Override
        public void onEvent(String event, Map<String, Property> eventData) {
            if (event.equals("element_selected")) {
                postDelayed(enableTextViewFocusable, 100);
            } else if (event.equals("element_deselected")) {
                removeCallbacks(enableTextViewFocusable);
                post(new Runnable() {
                    @Override
                    public void run() {
                        setTextViewFocusable(false);
                    }
                });
            }
            super.onEvent(event, eventData);
        }
    };

    public YublElementVoteButtonView(Context context, ConversationObjectWrapper conversationObjectWrapper) {
        super(context);

        init(conversationObjectWrapper);

        editText = new EditTextWithAutoSize(context) {

            @Override
            public boolean onTouchEvent(MotionEvent event){
                boolean ret = super.onTouchEvent(event);
                boolean result = false;
                if (ret && YublElementVoteButtonView.this.conversationObjectWrapper.isEditing() && ElementMarqueeView.isSelected(elementWrapper.getElement()) && event.getAction() == MotionEvent.ACTION_DOWN) {
                    Point pointOnParentView = getPointFromEventOnParentView(event);
                    if (pointOnParentView != null && pointOnButton(pointOnParentView.x, pointOnParentView.y)) {
                        result = true;
                    }
                }
                return result;
            }

            @Override
            protected void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (elementWrapper != null && yublView != null) {
                    Property labelProperty = elementWrapper.getElement().properties().get("label");
                    labelProperty.set(s.toString());
                    if (YublElementVoteButtonView.this.conversationObjectWrapper.isEditing()) {
                        Model.notifyEvent(Model.yubls().getUriForYubl(yublView.getConversationId(), yublView.getYublWrapper().getId()), "text_edited");
                    }
                }
            }
        };

        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setHorizontallyScrolling(false);
        editText.setSingleLine(false);
        editText.setLineSpacing(0, 1f);
        editText.setGravity(Gravity.CENTER);
        editText.setHapticFeedbackEnabled(false);
        editText.setIncludeFontPadding(false);

        // The label starts disabled and unfocusable; only setTextViewFocusable(true), triggered by
        // selection, makes it editable.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setEnabled(false);

        editText.setTextSize(FONT_SIZE_DEFAULT);

        editText.setPadding(0, 0, 0, 0);

        this.addView(editText);

        paint.setAntiAlias(true);
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        super.setContentDescription(contentDescription);
    }

    public void setBadgeDefaultListener(INotificationBadgeListener listener) {
        badgeDefaultListener = listener;
    }

    @Override
    public YublView getYublView() {
        return yublView;
    }

    @Override
    public void setYublView(YublView view) {
        yublView = view;
        badgeManager.setContextAndYublView(getContext(), yublView);
    }

    @Override
    public ElementWrapper getElementWrapper() {
        return elementWrapper;
    }

    @Override
    public void setElementWrapper(@NonNull ElementWrapper elementWrapper) {
        if (this.elementWrapper == null || !elementWrapper.getId().equals(this.elementWrapper.getId())) {
            Model.unsubscribe(elementSubscriber);
            this.elementWrapper = elementWrapper;
            Model.elements().subscribeToElement(this.elementWrapper.getId(), elementSubscriber);
        }
        this.elementWrapper = elementWrapper;

        Asset asset = elementWrapper.getAsset();
        if (asset != null) {
            YublUtils.doAction(this, asset, elementWrapper.getState());
        }

        int color = PropertyUtils.asColor(elementWrapper.getElement().properties().get("color"), 0);
        editText.setTextColor(color);

        postDelayed(updateElementView, 10);
    }

    @Override
    public TouchData handleTouchEvent(float pX, float pY) {

        TouchData data = null;

        if (yublView != null) {
            boolean inside = pointOnButton(pX, pY);
            if (inside) {
                data = new TouchData(this, "");
            }
        }

        return data;
    }

    @Override
    public TouchData handleTapEvent(float pX, float pY) {
        TouchData data = null;
        if (yublView != null) {
            boolean inside = pointOnButton(pX, pY);
            if (inside) {
                data = new TouchData(this, "vote");
            }
        }
        return data;
    }

    @Override
    public TouchData handleLongTapEvent(float pX, float pY){
        boolean inside = pointOnButton(pX, pY);
        return (inside) ? new TouchData(this, "interact") : null;
    }

    @Override
    public void onFirstView() {

    }

    @Override
    public Message getPostingErrorMessage() {
        return null;
    }

    @Override
    public boolean handleRemoteEvent(RemoteEvent remoteEvent) {
        boolean result = true;

        RemoteEvent.Type eventType = RemoteEvent.Type.from(remoteEvent.getType());
        if (RemoteEvent.Type.NEW_RADIO_INTERACTION.equals(eventType) || RemoteEvent.Type.DELETE_RADIO_INTERACTION.equals(eventType)) {

            Map<String, Property> metadata = PropertyUtils.getOrCreate(elementWrapper.getStateData().properties(), "metadata", 5);
            PropertyUtils.setOrUpdate(metadata, "votes", remoteEvent.getCount());

            setElementWrapper(elementWrapper);

            Map<String, Property> notification = new HashMap<>(1);
            notification.put("user_id", new Property(remoteEvent.getUserId()));
            showNotification(notification, true);
        } else {
            result = false;
        }

        return result;
    }

    private YublRenderCallback renderCallback;

    @Override
    public YublRenderCallback getRenderCallback() {
        return renderCallback;
    }

    @Override
    public void setRenderCallback(YublRenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    @Override
    public void reset() {
        yublView = null;
        clearAnimation();
        animate().cancel();
        badgeManager.removeBadges();
        Model.unsubscribe(elementSubscriber);
        elementWrapper.reset();
        elementWrapper = null;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean result = false;

        if (conversationObjectWrapper.isEditing()) {
            boolean down = event.getAction() == MotionEvent.ACTION_DOWN;
            if (ElementMarqueeView.isSelected(elementWrapper.getElement()) && down) {
                Point pointOnParentView = getPointFromEventOnParentView(event);
                if (pointOnParentView != null) {
                    result = pointOnButton(pointOnParentView.x, pointOnParentView.y);
                }
            } else if(!down) {
                // Forward non-down events to the text field.
                editText.dispatchTouchEvent(event);
            }
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (conversationObjectWrapper.isEditing()) {
            super.onTouchEvent(event);
            return ElementMarqueeView.isSelected(elementWrapper.getElement());
        }
        return false;
    }

    @Override
    public void setTextViewFocusable(boolean focusable) {
        editText.setFocusable(focusable);
        editText.setFocusableInTouchMode(focusable);
        editText.setEnabled(focusable);
        if (focusable) {
            editText.requestFocus();
        } else {
            renderTextElement(yublView);
        }
    }

    @Override
    public YublEditText getTextView() {
        return editText;
    }

    @Override
    public void showNotification(final Map<String, Property> notification, final boolean networkAvailable) {
        post(new Runnable() {
            @Override
            public void run() {
                setBadgeNotification(networkAvailable);
                Property lastUserIdProp = notification.get("user_id");
                if (lastUserIdProp != null) {
                    String userId = lastUserIdProp.asString();
                    badgeManager.setUserId(userId);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float size = getMeasuredWidth();

        int backgroundColor = PropertyUtils.asColor(elementWrapper.getElement().properties().get("background_color"), 0);

        int newColor = backgroundColor;
        if (elementWrapper.getState() != Event.Type.DEFAULT) {
            newColor = ViewUtils.darkenStandardColour(getContext().getResources(), backgroundColor);
        }
        paint.setColor(newColor);

        canvas.drawCircle(size / 2, size / 2, (size / 2) - 1, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        View parentView;

        if (getParent()== null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            parentView = (View) getParent();

            float parentSize = parentView.getMeasuredWidth();

            if (parentSize == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                Element element = elementWrapper.getElement();
                // Both dimensions scale with the parent's width. For example, a parent width of
                // 400 with a stored width of 50 gives 0.5, so the view measures 200. The label
                // then gets 200 minus 16 on each side, which is 168.
                PointF widthAndHeight = PropertyUtils.getWidthAndHeight(element.properties());

                if (widthAndHeight != null) {
                    // Returns percentages multiplied by 100
                    widthAndHeight.x /= 100;
                    widthAndHeight.y /= 100;
                } else {
                    // The default of 50 is written back into the properties, so later passes take
                    // the stored-size branch.
                    widthAndHeight = BUTTON_SIZE_POINT;
                    Map<String, Property> properties = element.properties();
                    PropertyUtils.setOrUpdate(properties, "width", widthAndHeight.x * 100);
                    PropertyUtils.setOrUpdate(properties, "height", widthAndHeight.y * 100);
                }

                int width = (int) (widthAndHeight.x * parentSize);
                int height = (int) (widthAndHeight.y * parentSize);

                setMeasuredDimension(width, height);

                int padding = (int) (PADDING_TEXT * width);
                width -= padding * 2;
                height -= padding * 2;

                editText.measure(width, height);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Element element = elementWrapper.getElement();
        YublUtils.applyTransform(this, element);

        Asset asset = elementWrapper.getAsset();
        if (asset != null) {
            YublUtils.doAction(this, asset, elementWrapper.getState());
        }

        int padding = (int) (PADDING_TEXT * getMeasuredWidth());

        editText.setPadding(padding, padding, padding, padding);

        final int lastWidth = editText.getWidth();

        int centerY = (b - t)/2;
        editText.layout(padding, centerY - editText.getMeasuredHeight()/2, r - l - padding, editText.getMeasuredHeight()/2 + centerY);

        // For example, r - l = 200 with padding 16 gives 168. The new max width is posted only
        // when it differs from the label's previous width, so it runs after this layout pass.
        final int layoutWidth = r - l - padding * 2;
        if (lastWidth != layoutWidth) {
            post(new Runnable() {
                @Override
                public void run() {
                    editText.setMaxWidth(layoutWidth);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        badgeManager.removeBadges();
        viewIsAttached = false;

        removeCallbacks(enableTextViewFocusable);
        removeCallbacks(updateElementView);

        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        // The badge refresh runs after viewIsAttached is set, because the online path checks that
        // flag.
        super.onAttachedToWindow();

        viewIsAttached = true;

        setBadgeNotification(NetworkUtils.isOnline(getContext()));
    }

    private void init(ConversationObjectWrapper conversationObjectWrapper) {
        this.conversationObjectWrapper = conversationObjectWrapper;
        // Required so that this ViewGroup's onDraw, which paints the circle, is called.
        YublElementVoteButtonView.this.setWillNotDraw(false);
    }

    /**
     * An empty or missing label leaves the field untouched. When the label differs from the shown
     * text, the field is cleared and its size rescaled; the empty field then receives the new
     * label, with the cursor clamped to the new length. When the text already matches it is not
     * reset and the selection is kept, but colour and font are applied in both cases.
     */
    private void renderTextElement(YublView yublView) {
        if (elementWrapper != null) {
            Map<String, Property> properties = elementWrapper.getElement().properties();
            String label = PropertyUtils.asString(properties.get("label"), "");
            Spannable richLabel = YublTextUtils.insertEmoji(label, getContext());
            if (richLabel != null && richLabel.length() != 0) {
                int selStart = editText.getSelectionStart();
                if (!richLabel.toString().equals(editText.getText().toString())) {
                    editText.setText("");
                    float scaledSize = FONT_SIZE_DEFAULT / yublView.getScale();
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
                }
                int color = PropertyUtils.asColor(properties.get("color"), 0);
                editText.setTextColor(color);

                String font = PropertyUtils.asString(properties.get("font_name"), "");
                if (!font.isEmpty()) {
                    Typeface tf = YublTextUtils.getTypeface(getContext().getApplicationContext(), font);
                    if (tf != null) {
                        editText.setTypeface(tf);
                    }
                }
                if (editText.getText().length() == 0) {
                    editText.setText(richLabel);
                    editText.setSelection(Math.min(selStart, editText.getText().length()));
                    editText.requestLayout();
                }
            }
        }
    }

    private void setBadgeNotification(boolean networkAvailable) {
        // Requires a parent and an element. Offline, the badge is rebuilt with an error state only
        // when the stored vote count differs from the badge's count. Online, a count of 0 removes
        // the badges; otherwise badge creation is posted and skipped if the view has detached in
        // the meantime.
        if (getParent() != null && elementWrapper != null) {

            Map<String, Property> metadataValue = PropertyUtils.getOrCreate(elementWrapper.getStateData().properties(), "metadata", 1);
            final int votesCount = PropertyUtils.asInt(metadataValue.get("votes"), 0);

            if (!networkAvailable) {

                if (votesCount != badgeManager.getCount()) {

                    badgeManager.setContextAndYublView(getContext(), yublView);
                    badgeManager.createBadge(elementWrapper);
                    badgeManager.initBadge(badgeDefaultListener, badgeManager.getCount());
                    badgeManager.setBadgeError(badgeDefaultListener);
                }

            } else {

                if (votesCount == 0) {
                    badgeManager.removeBadges();
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (viewIsAttached) {
                                badgeManager.setContextAndYublView(getContext(), yublView);
                                badgeManager.createBadge(elementWrapper);
                                badgeManager.initBadge(badgeDefaultListener, votesCount);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Converts raw screen coordinates into coordinates relative to the YublView; returns null when
     * no YublView is set.
     */
    private Point getPointFromEventOnParentView(MotionEvent event) {
        Point result = null;

        if (yublView != null) {
            int[] parentViewLocation = new int[2];
            yublView.getLocationOnScreen(parentViewLocation);

            int x = (int) event.getRawX() - parentViewLocation[0];
            int y = (int) event.getRawY() - parentViewLocation[1];

            result = new Point(x, y);
        }

        return result;
    }

    private boolean pointOnButton(float pX, float pY) {
        // The point is first mapped into this view's own coordinates, checked against the bounding
        // box, and then against the inscribed circle. For example, with a width of 100, the point
        // (90,90) is inside the box, but its distance from (50,50) is about 56.6, which is more
        // than 50, so it misses.
        PointF point = YublUtils.getTransformedCoords(this, pX, pY);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        boolean result = false;

        if (point.x >= 0 && point.y >= 0 && point.x < width && point.y < height) {

            // check the coords are in the circle
            float pivotX = width / 2f;
            float pivotY = height / 2f;

            double d = Math.sqrt(Math.pow((pivotX - point.x), 2) + Math.pow((pivotY - point.y), 2));

            // width / 2 is integer division, so a width of 101 gives a radius of 50.
            result = d <= width / 2;
        }

        return result;
    }
}

/*
 * Renders a conversation object as a speech bubble: one TextView shows the first element's label
 * on the yubl's background colour, and a small triangular tail is drawn beside the bubble's top
 * corner. setYublWrapper stores the wrapper, works out whether the current account created the
 * yubl, marks the view dirty and posts a relayout. onLayout calls render when the bounds changed
 * or the view is dirty, and render refreshes the text, the colours and the tail path. onMeasure
 * sizes the text against the parent's measured width, and onLayout aligns the bubble to the right
 * for the user's own yubls and to the left otherwise.
 */
package com.dorvania.framework.views.yubl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interaction.TouchData;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.interfaces.IYublView;
import com.dorvania.framework.interfaces.YublRenderCallback;
import com.dorvania.framework.utils.YublTextUtils;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a speech bubble with message in it
 */
public class SpeechBubbleView extends RelativeLayout implements IYublView {

    @SuppressWarnings("unused")
    private static final String TAG = SpeechBubbleView.class.getSimpleName();

    /**
     * Triangle for the bubble's tail, rebuilt by setPathAndPaint and drawn in onDraw; paint
     * carries the bubble's background colour so the tail matches the text box.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint();

    private String conversationId;

    private ConversationObjectWrapper cow;

    /**
     * Pixel sizes read from dimension resources in init; the margins position the text box inside
     * this view and anchor the tail's corner.
     */
    private int bubbleHorizontalMargins;
    private int bubbleVerticalMargins;
    private int bubbleArrowSize;
    private TextView textView;
    private int backgroundColor;
    private int minBubbleHeight;
    /**
     * When true, onInterceptTouchEvent takes every touch event away from the TextView child.
     */
    private boolean readOnly;
    /**
     * Computed in setYublWrapper; selects right alignment and a right-hand tail in onLayout and
     * setPathAndPaint.
     */
    private boolean myYubl;

    private YublRenderCallback renderCallback;
    /**
     * Starts true so the first layout renders; set again on detach and on each new wrapper, and
     * cleared at the start of render.
     */
    private boolean isDirty = true;

    public SpeechBubbleView(Context context) {
        super(context);
        init(context);

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Mark dirty so the content is rendered again on the next layout.
                isDirty = true;

            }
        });
    }

    @Override
    public ConversationObjectWrapper getYublWrapper() {
        return cow;
    }

    /**
     * isDirty and myYubl are assigned synchronously, so both are in place before the posted
     * relayout runs and onLayout calls render.
     */
    @Override
    public void setYublWrapper(final String conversationId, @NonNull final ConversationObjectWrapper wrapper) {
        this.conversationId = conversationId;
        this.cow = wrapper;
        // The posted Runnable runs later from the view's message queue, after this method has
        // returned.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                invalidate();
            }
        });
        isDirty = true;
        myYubl = isMyYubl();
    }

    /**
     * With no wrapper nothing changes, so the previous text and colours stay on screen; reset
     * therefore leaves the old content visible until a new wrapper arrives.
     */
    @Override
    public void render() {
        isDirty = false;

        if(cow != null) {
            List<ElementWrapper> wrappers = cow.getElementWrappers();

            // An empty element list shows a fixed opaque colour with empty text, and the tail is
            // still rebuilt in that colour.
            if(0 == wrappers.size()) {
                backgroundColor = 0xFFFF8000;
                textView.setBackgroundColor(backgroundColor);
                textView.setText("");
                setPathAndPaint();
            } else {
                ElementWrapper ew = wrappers.get(0);

                Yubl yubl = cow.getYubl();

                Map<String, Property> properties = ew.getElement().properties();
                backgroundColor = yubl.getBackground().getColor();
                textView.setBackgroundColor(backgroundColor);

                int textColor = YublTextUtils.getTextColorForBackground(getContext(), backgroundColor);
                textView.setTextColor(textColor);
                // Uses the label property of the first element only, with an empty string when it
                // is missing.
                textView.setText(PropertyUtils.asString(properties.get("label"), ""));

                // setBackgroundColor leaves a ColorDrawable as the TextView's background, which
                // makes this cast valid; if the derived text colour equals the background exactly,
                // black is used so the label stays visible.
                ColorDrawable drawable = (ColorDrawable) textView.getBackground();

                if(drawable.getColor() == textView.getCurrentTextColor()) {
                    textView.setTextColor(getResources().getColor(R.color.black));
                }

                setPathAndPaint();
            }
        }
    }

    @Override
    public void reset() {
        cow = null;
    }

    @Override
    public boolean handleRemoteEvent(RemoteEvent remoteEvent) {
        // Every remote event is reported as handled, with no change to the view.
        boolean handled = true;

        return handled;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * The bubble has no audio, video or element child views, so these lookups return null.
     */
    @Override
    public YublElementAudioView getAudioElementView() {
        return null;
    }

    @Override
    public YublElementVideoView getVideoElementView() {
        return null;
    }

    @Override
    public YublRenderCallback getRenderCallback() {
        return renderCallback;
    }

    @Override
    public void setRenderCallback(YublRenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    @Override
    public List<IYublElementView> getElementViews() {
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting from the first event means a read-only bubble takes the whole gesture, and
        // the TextView never receives the down event.
        return readOnly;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent must already be measured, since its measured width becomes this view's width;
        // the cast assumes the parent is a View.
        View yublContainer = (View) getParent();
        int yublContainerWidth = yublContainer.getMeasuredWidth();

        // Text width is capped at the smaller of the parent width minus both horizontal margins
        // and speech_bubble_max_width. Example: parent 1000, margins 40 and max 600 gives an
        // AT_MOST spec of 600, because 1000 - 80 = 920 is larger.
        int textViewMaxWidth = yublContainerWidth - 2 * bubbleHorizontalMargins;
        int textViewMaxWidthSpec = Math.min(textViewMaxWidth, getContext().getResources().getDimensionPixelSize(R.dimen.speech_bubble_max_width));
        textViewMaxWidthSpec = MeasureSpec.makeMeasureSpec(textViewMaxWidthSpec, MeasureSpec.AT_MOST);

        textView.measure(textViewMaxWidthSpec, UNSPECIFIED_SPEC);

        // Height is the text height plus both vertical margins, but never below minBubbleHeight.
        // Example: text 80 with vertical margins 16 gives 112.
        int heightSpec = Math.max(textView.getMeasuredHeight() + (2 * bubbleVerticalMargins), minBubbleHeight);

        int usedHeightSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, usedHeightSpec);
        // Measure the text again with the capped width, so layout uses the same size as above.
        textView.measure(textViewMaxWidthSpec, UNSPECIFIED_SPEC);

        // Replaces the size RelativeLayout computed with the parent's width and the height derived
        // above.
        setMeasuredDimension(yublContainerWidth, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Rendering here rather than in setYublWrapper means setPathAndPaint reads a measured
        // width that is already current.
        if(changed || isDirty) {
            render();
        }

        // position the text
        int textViewWidth = textView.getMeasuredWidth();

        int left = bubbleHorizontalMargins;

        // For the user's own yubl the text's right edge sits one horizontal margin from the right.
        // Example: width 1000, margin 40, text 300 gives left = 660.
        if(myYubl) {
            // align to right
            left = r-l-bubbleHorizontalMargins-textViewWidth;
        }

        textView.layout(
                left,
                bubbleVerticalMargins,
                left+textViewWidth,
                bubbleVerticalMargins+textView.getMeasuredHeight()
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    private void init(Context context) {
        // ViewGroups skip onDraw by default; without this call the tail would never be drawn.
        setWillNotDraw(false);

        Resources res = getContext().getResources();

        minBubbleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.speech_bubble_min_height);
        bubbleHorizontalMargins = res.getDimensionPixelSize(R.dimen.speech_bubble_margin_horizontal);
        bubbleVerticalMargins = res.getDimensionPixelSize(R.dimen.speech_bubble_margin_vertical);
        bubbleArrowSize = res.getDimensionPixelSize(R.dimen.speech_bubble_arrow_size);

        textView = new TextView(context);
        int speechBubblePadding = res.getDimensionPixelSize(R.dimen.speech_bubble_padding);
        textView.setPadding(speechBubblePadding, speechBubblePadding, speechBubblePadding, speechBubblePadding);

        addView(textView);

        // These margins only affect how RelativeLayout measures the text in super.onMeasure; the
        // text's actual position is set by hand in onLayout.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int speechBubbleMarginHorizontal = res.getDimensionPixelSize(R.dimen.speech_bubble_margin_horizontal);
        int speechBubbleMarginVertical = res.getDimensionPixelSize(R.dimen.speech_bubble_margin_vertical);
        layoutParams.setMargins(
                speechBubbleMarginHorizontal,
                speechBubbleMarginVertical,
                speechBubbleMarginHorizontal,
                speechBubbleMarginVertical);
        textView.setLayoutParams(layoutParams);

        paint.setAntiAlias(true);

        initTouch();
    }

    private void initTouch() {
        // A long press sends long_tap to the conversation's URI with the wrapper and a yubl_tap
        // touch record, then returns true so the press is consumed.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TouchData touchData = new TouchData(null, "yubl_tap");

                Uri uri = Model.conversations().getUriForConversation(conversationId);

                final Map<String, Property> data = new HashMap<>(2);
                data.put("cow", new Property(cow));
                data.put("touch", new Property(touchData));

                Model.notifyEvent(uri, "long_tap", data);

                return true;
            }
        });
    }

    /**
     * Size 0 with UNSPECIFIED lets the text take its natural height, limited only by the width
     * spec.
     */
    private static final int UNSPECIFIED_SPEC = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    /**
     * The tail is a right triangle whose corner is the text box's top outer corner. Example: not
     * own, margin 40, vertical margin 16, arrow 10 gives points (30,16), (40,16) and (40,26).
     */
    private void setPathAndPaint() {
        path.reset();
        if(myYubl) {
            int arrowX = getMeasuredWidth()-bubbleHorizontalMargins+bubbleArrowSize;
            path.moveTo(arrowX, bubbleVerticalMargins);
            path.lineTo(getMeasuredWidth()-bubbleHorizontalMargins, bubbleVerticalMargins);
            path.lineTo(getMeasuredWidth()-bubbleHorizontalMargins, bubbleVerticalMargins+bubbleArrowSize);
            path.close();
        } else {
            path.moveTo(bubbleHorizontalMargins-bubbleArrowSize, bubbleVerticalMargins);
            path.lineTo(bubbleHorizontalMargins, bubbleVerticalMargins);
            path.lineTo(bubbleHorizontalMargins, bubbleVerticalMargins+bubbleArrowSize);
            path.close();
        }

        paint.setColor(backgroundColor);
    }

    /**
     * Returns true only when the wrapper, yubl, creator and creator id are all present and the
     * account reports that id as the current user; any missing link gives false.
     */
    private boolean isMyYubl(){
        boolean isMyYubl = false;
        if (cow != null){
            Yubl yubl = cow.getYubl();
            if (yubl != null){
                User creator = yubl.getCreator();
                if (creator != null){
                    String cId = creator.getId();
                    if (cId != null && Model.account().isCurrentUser(cId)){
                        isMyYubl = true;
                    }
                }
            }
        }
        return isMyYubl;
    }
}

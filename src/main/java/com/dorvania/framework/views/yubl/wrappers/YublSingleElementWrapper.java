/*
 * A RelativeLayout that shows a yubl holding a single element. It stacks a YublView, a
 * SpeechBubbleView, a hidden sticker-unavailable icon and profile and timestamp watermarks.
 * setYublWrapper is the entry point: it clears the background for non-text elements, subscribes to
 * model updates for the yubl, and places the watermarks on the creator's side. updateView then
 * sends a text element to the speech bubble and any other element to the YublView after rescaling
 * and positioning its properties; the unused view is hidden and given an empty wrapper. Model
 * updates are posted back through setYublWrapper, and reset() marks the view destroyed by nulling
 * yublView.
 */
package com.dorvania.framework.views.yubl.wrappers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.exceptions.YublRenderException;
import com.dorvania.framework.interaction.TouchData;
import com.dorvania.framework.interfaces.ITouchEventHandler;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.interfaces.IYublView;
import com.dorvania.framework.interfaces.YublRenderCallback;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.framework.views.YublView;
import com.dorvania.framework.views.yubl.SpeechBubbleView;
import com.dorvania.framework.views.yubl.YublElementAudioView;
import com.dorvania.framework.views.yubl.YublElementVideoView;
import com.dorvania.framework.views.yubl.watermark.YublProfileView;
import com.dorvania.framework.views.yubl.watermark.YublPullableIconView;
import com.dorvania.framework.views.yubl.watermark.YublTimestampView;
import com.dorvania.model.Background;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Element;
import com.dorvania.model.Elements;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Base class that wraps the YublView to ensure single elements are rendered correctly
 */

public class YublSingleElementWrapper extends RelativeLayout implements IYublView, ITouchEventHandler
{
    /**
     * Log tag, taken from the class's simple name.
     */
    private static final String TAG = YublSingleElementWrapper.class.getSimpleName();

    /**
     * Null until the first setYublWrapper call; setYublWrapper compares it by identity to decide
     * whether the model subscription must be replaced.
     */
    protected ConversationObjectWrapper conversationObjectWrapper;
    /**
     * Set to null by reset(), which is how setYublWrapper and reset detect a destroyed view.
     */
    protected YublView yublView;
    protected SpeechBubbleView speechBubbleView;
    protected String conversationId;
    /**
     * Receives the results forwarded by the render listener that init installs on yublView.
     */
    protected YublRenderCallback renderCallback;
    private YublProfileView profileWatermarkView;
    private YublTimestampView timestampWatermarkView;
    private ImageView stickerUnavailableView;
    /**
     * When true, onInterceptTouchEvent claims every touch, so child views receive none.
     */
    private boolean readOnly;
    private final Analytics analytics;

    public YublSingleElementWrapper(@NonNull final Context context, @NonNull final Analytics analytics)
    {
        super(context);
        this.analytics = analytics;
        init(context);
    }

    /**
     * This wrapper produces no touch data of its own; the touch, tap and long-tap handlers all
     * return null.
     */
    @Override
    public TouchData handleTouchEvent(float pX, float pY)
    {
        return null;
    }

    @Override
    public TouchData handleTapEvent(float pX, float pY)
    {
        return null;
    }

    @Override
    public TouchData handleLongTapEvent(float pX, float pY)
    {
        return null;
    }

    @Override
    public ConversationObjectWrapper getYublWrapper()
    {
        return conversationObjectWrapper;
    }

    /**
     * Order matters: the background is cleared before anything renders, the wrapper field is
     * assigned before resetWatermarks reads it through isMyYubl, and updateView runs last. Passing
     * the same wrapper instance again, as the update subscriber does, keeps the existing
     * subscription.
     */
    @Override
    public void setYublWrapper(final String conversationId, @NonNull final ConversationObjectWrapper yublWrapper)
    {
        if (yublView == null)
        {
            Log.e(TAG, "setYublWrapper() called on a destroyed view.");
            return;
        }

        this.conversationId = conversationId;
        // Mutates the yubl's background in place when its first element is not text.
        clearBackground(yublWrapper);
        if (conversationObjectWrapper != yublWrapper)
        {
            // object wrapper has changed
            Model.unsubscribe(yublSubscriber);
            conversationObjectWrapper = yublWrapper;
            // subscribe for update messages
            Model.yubls().subscribeToYubl(conversationId, yublWrapper.getId(), yublSubscriber);
        }

        resetWatermarks();
        updateWatermarks(yublWrapper.getYubl());
        updateView();
    }

    @Override
    public void render()
    {
        yublView.render();
    }

    @Override
    public void reset()
    {
        if (yublView == null)
        {
            Log.e(TAG, "reset() called on a destroyed view.");
            return;
        }

        yublView.reset();
        yublView = null;
        Model.unsubscribe(yublSubscriber); // stop receiving updates for this yubl
    }

    /**
     * This wrapper exposes no audio or video element view; both getters return null.
     */
    @Override
    public YublElementAudioView getAudioElementView()
    {
        return null;
    }

    @Override
    public YublElementVideoView getVideoElementView()
    {
        return null;
    }

    @Override
    public List<IYublElementView> getElementViews()
    {
        return yublView.getElementViews();
    }

    @Override
    public boolean handleRemoteEvent(final RemoteEvent event)
    {
        return yublView.handleRemoteEvent(event);
    }

    @Override
    public void setReadOnly(final boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /**
     * Returning true sends every touch to this layout's own onTouchEvent, which blocks interaction
     * with the inner views while the wrapper is read-only.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev)
    {
        return readOnly;
    }

    @Override
    public YublRenderCallback getRenderCallback()
    {
        return renderCallback;
    }

    @Override
    public void setRenderCallback(final YublRenderCallback callback)
    {
        renderCallback = callback;
    }

    /**
     * Flags that a Yubl contains a missing sticker. Only applies to single elements.
     *
     * @param visible Whether we want to show or hide the missing sticker indicator.
     */
    public void setStickerUnavailableVisible(final boolean visible)
    {
        // The indicator is vertically centred by initStickerUnavailableView; this call only
        // switches visibility and chooses the horizontal side.
        stickerUnavailableView.setVisibility(visible ? VISIBLE : GONE);

        // align the indicator to the side of the yubl's creator
        if (visible)
        {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) stickerUnavailableView.getLayoutParams();
            // Passing 0 clears both alignment rules first. Without that, a view reused for a yubl
            // from a different creator would keep both left and right alignment.
            layoutParams.addRule(ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(isMyYubl() ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
            stickerUnavailableView.setLayoutParams(layoutParams);
        }
    }

    protected void init(final Context context)
    {
        // Children are added in this order: yubl view, speech bubble, sticker icon, then the two
        // watermarks. A RelativeLayout draws children in the order they were added, so the
        // watermarks sit on top.
        initYublView(context);

        initSpeechBubbleView(context);

        initStickerUnavailableView();

        // The same pixel margin is applied to the left, top and right of both watermark icons,
        // with no bottom margin.
        int iconsMargin = getResources().getDimensionPixelSize(R.dimen.yubl_icon_margin);
        profileWatermarkView = new YublProfileView(context, YublPullableIconView.PullType.PULL_RIGHT);
        addView(profileWatermarkView);
        RelativeLayout.LayoutParams profileLayoutParams = (LayoutParams) profileWatermarkView.getLayoutParams();
        profileLayoutParams.setMargins(iconsMargin, iconsMargin, iconsMargin, 0);
        profileWatermarkView.setLayoutParams(profileLayoutParams);

        timestampWatermarkView = new YublTimestampView(context, YublPullableIconView.PullType.PULL_LEFT);
        addView(timestampWatermarkView);
        RelativeLayout.LayoutParams timestampLayoutParams = (LayoutParams) timestampWatermarkView.getLayoutParams();
        timestampLayoutParams.setMargins(iconsMargin, iconsMargin, iconsMargin, 0);
        // This right alignment is only the initial placement; resetWatermarks re-lays both
        // watermarks through YublUtils for each yubl.
        timestampLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timestampWatermarkView.setLayoutParams(timestampLayoutParams);

        // The listener calls renderCallback without a null check, so setRenderCallback must be
        // called before the inner view reports a render result.
        yublView.setRenderListener(new YublRenderCallback()
        {
            @Override
            public void onRenderFailed(final YublRenderException exception)
            {
                renderCallback.onRenderFailed(exception);
            }

            @Override
            public void onRenderComplete()
            {
                renderCallback.onRenderComplete();
            }
        });
    }


    private void initYublView(final Context context)
    {
        yublView = new YublView(context, null, analytics);
        // Full width and content height. Plain ViewGroup.LayoutParams are given here, while the
        // other children are handled as RelativeLayout.LayoutParams.
        ViewGroup.LayoutParams yublViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        yublView.setLayoutParams(yublViewLayoutParams);
        addView(yublView);
    }

    private void initSpeechBubbleView(final Context context)
    {
        speechBubbleView = new SpeechBubbleView(context);
        addView(speechBubbleView);
    }

    private void initStickerUnavailableView()
    {
        // The icon is built hidden (GONE) and vertically centred with equal horizontal margins;
        // setStickerUnavailableVisible later picks its side.
        stickerUnavailableView = new ImageView(getContext());
        final RelativeLayout.LayoutParams stickerUnavailableLayoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stickerUnavailableLayoutParams.addRule(CENTER_VERTICAL);
        final int missingStickerHorizontalMargin = getResources()
                .getDimensionPixelSize(R.dimen.conversation_missing_sticker_margin);
        stickerUnavailableLayoutParams
                .setMargins(missingStickerHorizontalMargin, 0, missingStickerHorizontalMargin, 0);
        stickerUnavailableView.setLayoutParams(stickerUnavailableLayoutParams);
        final Drawable stickerRemovedDrawable = ContextCompat.getDrawable(getContext(),
                R.drawable.as_ge_sticker_removed);
        stickerUnavailableView.setImageDrawable(stickerRemovedDrawable);
        stickerUnavailableView.setVisibility(GONE);
        addView(stickerUnavailableView);
    }

    /**
     * Both watermarks are reset. Then the argument order to layoutWatermarks is swapped depending
     * on whether the current user created the yubl, so the two icons trade positions.
     */
    private void resetWatermarks()
    {
        profileWatermarkView.reset();
        timestampWatermarkView.reset();

        if (isMyYubl())
        {
            YublUtils.layoutWatermarks(timestampWatermarkView, profileWatermarkView);
        }
        else
        {
            YublUtils.layoutWatermarks(profileWatermarkView, timestampWatermarkView);
        }

        // Forces a new layout pass so the changed watermark placement takes effect.
        requestLayout();
    }

    /**
     * Only the first element decides: if it exists and is not of type "text", the background
     * colour is set to 0 and its URL to null.
     */
    private void clearBackground(@NonNull final ConversationObjectWrapper cow)
    {
        Yubl yubl = cow.getYubl();
        Elements elements = yubl.elements();
        if (!elements.isEmpty())
        {
            // clear the background of non-text single elements
            Element element;
            try
            {
                element = elements.get(0);
            }
            catch (IndexOutOfBoundsException e)
            {
                return;
            }

            // A null first element, or a text element, leaves the background as it is.
            if (element != null && !"text".equals(element.getType()))
            {
                Background background = yubl.getBackground();
                if (background != null)
                {
                    background.setColor(0);
                    background.setUrl(null);
                }
            }

        }
    }

    /**
     * A null yubl hides both watermarks. A null creator or creation date leaves that watermark in
     * the state resetWatermarks left it, while it is still made visible.
     */
    private void updateWatermarks(final Yubl yubl)
    {
        if (yubl == null)
        {
            profileWatermarkView.setVisibility(GONE);
            timestampWatermarkView.setVisibility(GONE);

            return;
        }

        profileWatermarkView.setVisibility(VISIBLE);
        timestampWatermarkView.setVisibility(VISIBLE);

        User user = yubl.getCreator();
        if (user != null)
        {
            profileWatermarkView.setUser(user);
        }

        Date timeCreated = yubl.getCreatedAt();
        if (timeCreated != null)
        {
            timestampWatermarkView.setDate(timeCreated);
        }
    }

    /**
     * A wrapper with no elements hides both inner views. A first element of type "text" goes to
     * the speech bubble. Any other type is scaled and placed, then rendered by the YublView.
     */
    private void updateView()
    {
        // make sure that all of the resources in the YublWrapper have been set
        if (needsUpdate(conversationObjectWrapper))
        {
            // needsUpdate asks for a refresh unless the first element is text or a sticker.
            conversationObjectWrapper.updateYubl(conversationId);
        }

        List<ElementWrapper> elementWrappers = conversationObjectWrapper.getElementWrappers();
        if (elementWrappers == null || elementWrappers.isEmpty())
        {
            // Both inner views get a placeholder wrapper and are hidden, so neither keeps showing
            // an earlier yubl.
            setEmptyConversationObjectWrapperToView(yublView);
            setEmptyConversationObjectWrapperToView(speechBubbleView);
        }
        else // there is an element in the yubl
        {
            Element element = elementWrappers.get(0).getElement();
            if (element.getType().equals("text"))
            {
                setEmptyConversationObjectWrapperToView(yublView);
                setConversationObjectWrapperToView(speechBubbleView);
            }
            else
            {
                Resources res = getContext().getResources();
                // Height is expressed as a percentage of screen width. For example, 216 px on a
                // 1080 px screen gives 20. setYublAndElementProperties then overwrites this value
                // with height plus padding.
                int screenWidth = res.getDisplayMetrics().widthPixels;
                float height = res.getDimension(R.dimen.single_element_yubl_height);
                conversationObjectWrapper.setHeightPercent((height / screenWidth) * 100);

                Yubl yubl = conversationObjectWrapper.getYubl();
                setYublAndElementProperties(element);
                // Pushes the properties edited just above back into the wrapper's state before the
                // YublView receives it.
                conversationObjectWrapper.updateFromYubl(yubl);

                setConversationObjectWrapperToView(yublView);
                setEmptyConversationObjectWrapperToView(speechBubbleView);
            }
        }
    }

    /**
     * Does nothing while no wrapper is set; otherwise the view is made visible and given the
     * current wrapper.
     */
    private void setConversationObjectWrapperToView(IYublView view)
    {
        if (conversationObjectWrapper != null)
        {
            ((View) view).setVisibility(VISIBLE);
            view.setYublWrapper(conversationId, conversationObjectWrapper);
        }
    }

    /**
     * The view is hidden and handed a fresh placeholder, so its previous content is replaced
     * rather than left behind.
     */
    private void setEmptyConversationObjectWrapperToView(IYublView view)
    {
        ((View) view).setVisibility(GONE);
        view.setYublWrapper(conversationId, getEmptyConversationObjectWrapper());
    }

    /**
     * Each call builds a new wrapper around Yubl("element", "-") that shares the current wrapper's
     * yubl context. It therefore needs conversationObjectWrapper to be set.
     */
    private ConversationObjectWrapper getEmptyConversationObjectWrapper()
    {
        return new ConversationObjectWrapper(conversationId, new Yubl("element", "-"), conversationObjectWrapper
                .getYublContext());
    }

    /**
     * Returns false whenever the wrapper, yubl, creator or creator id is missing; otherwise it
     * checks the id against the account model.
     */
    private boolean isMyYubl()
    {
        boolean isMine = false;
        if (conversationObjectWrapper != null)
        {
            Yubl yubl = conversationObjectWrapper.getYubl();
            if (yubl != null)
            {
                User user = yubl.getCreator();
                if (user != null)
                {
                    String userId = user.getId();
                    isMine = userId != null && Model.account().isCurrentUser(userId);
                }
            }
        }
        return isMine;
    }

    /**
     * All sizes become percentages of screen width. Example: width 1080, height 216, padding 54,
     * margin 32.4 give 20, 5 and 3. The wrapper height becomes 25, and xOffset is 3 + 5 + 10 = 18,
     * or 82 for the current user's own yubl.
     */
    private void setYublAndElementProperties(final Element element)
    {
        Map<String, Property> properties = element.properties();
        

        Resources res = getResources();
        int screenWidth = res.getDisplayMetrics().widthPixels;
        float elementHeight = res.getDimension(R.dimen.single_element_yubl_height);
        float elementPadding = res.getDimension(R.dimen.single_element_yubl_padding);
        float elementHorizontalMargin = res.getDimension(R.dimen.single_element_yubl_horizontal_margin);

        float heightPercent = (elementHeight / screenWidth) * 100;
        float paddingPercent = (elementPadding / screenWidth) * 100;
        float horizontalMarginPercent = (elementHorizontalMargin / screenWidth) * 100;

        conversationObjectWrapper.setHeightPercent(heightPercent + paddingPercent);

        float xOffset = horizontalMarginPercent + paddingPercent + (heightPercent / 2);
        if (isMyYubl())
        {
            xOffset = 100 - xOffset;
        }

        // A radio group is stretched to fill the whole area at scale 1, centred at 50/50. Only the
        // first child listed in extras.elements is then scaled and placed at xOffset; other
        // children are left unchanged.
        if ("radioGroup".equals(element.getType()))
        {
            PropertyUtils.setOrUpdate(properties, "scale", (double) 1);
            PropertyUtils.setOrUpdate(properties, "width", (double) 100);
            PropertyUtils.setOrUpdate(properties, "height", (double) 100);
            PropertyUtils.setOrUpdate(properties, "center_x", (double) 50);
            PropertyUtils.setOrUpdate(properties, "center_y", (double) 50);

            Map<String, Property> radioGroupExtras = PropertyUtils.getOrCreate(properties, "extras");
            List<Property> elementList = PropertyUtils.asList(radioGroupExtras.get("elements"));
            if (!elementList.isEmpty())
            {
                Property radioGroupElementsProp = elementList.get(0);
                Element childElement = (Element) radioGroupElementsProp.asObject();
                if (childElement != null)
                {
                    Map<String, Property> radioGroupChildProperties = childElement.properties();
                    setScaleAndPosition(radioGroupChildProperties, xOffset);
                }
            }
        }
        else
        {
            setScaleAndPosition(properties, xOffset);
        }
    }

    /**
     * With no measured width yet, the work is deferred to the next layout change. The listener
     * removes itself first, so the retry runs once and may defer again if the width is still 0.
     */
    private void setScaleAndPosition(final Map<String, Property> properties, final float centerX)
    {
        int usableWidth = getMeasuredWidth();
        if (usableWidth == 0)
        {
            // layout is not valid , add listener so that we know when it is
            addOnLayoutChangeListener(new OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom)
                {
                    removeOnLayoutChangeListener(this);

                    // try again now that the layout has been done
                    setScaleAndPosition(properties, centerX);
                }
            });
        }
        else
        {
            // layout is valid
            YublUtils.setSingleElementScale(getContext(), usableWidth, properties);
            PropertyUtils.setOrUpdate(properties, "center_x", centerX);
            PropertyUtils.setOrUpdate(properties, "center_y", (double)50);
        }
    }

    /**
     * All elements other than text and sticker need updating, as does a wrapper without elements.
     */
    private boolean needsUpdate(final ConversationObjectWrapper wrapper)
    {
        // Only the first element wrapper is inspected, and a null type counts as not needing an
        // update.
        final List<ElementWrapper> elementWrappers = wrapper.getElementWrappers();
        final boolean elementNeedsUpdating;
        if (elementWrappers != null && !elementWrappers.isEmpty())
        {
            final ElementWrapper elementWrapper = elementWrappers.get(0);
            final String elementType = elementWrapper.getType();
            elementNeedsUpdating = elementType != null && !"text".equals(elementType)
                    && !"sticker".equals(elementType);
        }
        else
        {
            elementNeedsUpdating = true;
        }
        return elementNeedsUpdating;
    }

    /**
     * Subscriber for watching for yubl updates
     */
    private Subscriber<Yubl> yublSubscriber = new BaseSubscriber<Yubl>()
    {
        @Override
        public void onUpdate(final Uri uri, final Yubl yubl)
        {
            // Null yubls, and updates that arrive before any wrapper is set, are ignored.
            if (conversationObjectWrapper != null && yubl != null)
            {
                // set the updated yubl to the object wrapper
                conversationObjectWrapper.updateFromYubl(yubl);

                // post so that the view is refreshed on the view's message queue
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setYublWrapper(conversationId, conversationObjectWrapper);
                    }
                });
            }
        }
    };
}

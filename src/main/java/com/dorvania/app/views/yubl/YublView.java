/*
 * Shows a square canvas of positioned element views inside a percent layout, and switches between
 * loading, error and content states. showYubl empties the per-capability maps, rebuilds the child
 * views through addElementViews (which registers each view by element id and recurses into radio
 * group options), then gives bitmap assets to the stickable views. setCount, setSelected,
 * animateClick, play(id) and the click observables all read those maps, so they only see elements
 * from the latest showYubl. play starts non-sticker playables at once and defers stickers through
 * a DelayedPlayer, which stop cancels. onLayout moves children with negative percent margins and
 * positions badges against the element views stacked above them.
 */
package com.dorvania.app.views.yubl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.dorvania.app.feature.yubl.ui.YublViewContract;
import com.dorvania.app.toolbox.CollectionUtils;
import com.dorvania.app.utils.YublLogger;
import com.dorvania.app.views.recycler.Recyclable;
import com.dorvania.app.views.recycler.RecyclableContainer;
import com.dorvania.app.views.yubl.elements.BadgeContainerView;
import com.dorvania.app.views.yubl.elements.Clickable;
import com.dorvania.app.views.yubl.elements.Countable;
import com.dorvania.app.views.yubl.elements.Playable;
import com.dorvania.app.views.yubl.elements.Selectable;
import com.dorvania.app.views.yubl.elements.Stickable;
import com.dorvania.app.views.yubl.elements.YublElementView;
import com.dorvania.app.views.yubl.elements.video.VideoControllerView;
import com.dorvania.app.views.yubl.elements.video.VideoPresenter;
import com.dorvania.app.views.yubl.elements.video.VideoTextureView;
import com.dorvania.app.views.yubl.elements.video.YublVideoPresenter;
import com.dorvania.app.views.yubl.model.CustomElementLayout;
import com.dorvania.app.views.yubl.model.Element;
import com.dorvania.app.views.yubl.model.RadioGroupElement;
import com.dorvania.app.views.yubl.model.RadioOptionElement;
import com.dorvania.app.views.yubl.model.VideoElement;
import com.dorvania.app.views.yubl.model.Yubl;
import com.dorvania.framework.utils.YublTextUtils;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import rx.Observable;

public final class YublView extends FrameLayout implements Playable, YublViewContract, RecyclableContainer
{
    /**
     * Wait before a sticker batch starts; the per-sticker random delays below come after this.
     */
    private static final int STICKER_ANIMATION_DELAY_MILLIS = 200;
    /**
     * Inclusive bounds, in milliseconds, of the random delay each sticker gets when a batch is
     * staggered.
     */
    private static final int STICKER_AUTOPLAY_DELAY_RANGE_MIN = 1;
    private static final int STICKER_AUTOPLAY_DELAY_RANGE_MAX = 400;
    /**
     * Batches larger than this, or of exactly one sticker, play at once instead of being
     * staggered.
     */
    private static final int STICKER_ANIMATION_DELAY_MAX_SIZE = 3;

    @BindView(R.id.yubl_elements)
    PercentFrameLayout yublElementsView;
    @BindView(R.id.loading_container)
    FrameLayout loadingView;
    @BindView(R.id.loading_image_view)
    ImageView loadingImageView;
    @BindView(R.id.loading_error_view)
    View loadErrorView;
    @BindView(R.id.retry_image_view)
    ImageView retryImageView;
    @BindView(R.id.error_msg_text_view)
    TextView loadingErrorTextView;

    /**
     * Keyed by element id and refilled on each showYubl; a repeated id replaces the earlier view
     * in that map.
     */
    private final Map<String, Selectable> selectableElements = new HashMap<>();
    private final Map<String, Countable> countableElements = new HashMap<>();
    private final Map<String, Playable> playableElements = new HashMap<>();
    private final Map<String, Clickable> clickableElements = new HashMap<>();
    private final Map<String, Stickable> stickableElements = new HashMap<>();
    /**
     * Reused on each layout pass to hold the flattened hit rects of the element views above a
     * badge container.
     */
    private final List<String> badgeContainerChildBounds = new ArrayList<>();
    /**
     * Scratch rects reused across layout passes so onLayout does not allocate new ones.
     */
    private final Rect childBounds = new Rect();
    private final Rect viewBounds = new Rect();
    /**
     * Handed out by recyclables() and emptied by clear().
     */
    private final List<Recyclable> recyclables = new ArrayList<>();

    /**
     * The sticker batch currently scheduled, or null when none is pending.
     */
    private DelayedPlayer delayedPlayer;

    public YublView(Context context) {
        super(context);
        initialize();
    }

    public YublView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public YublView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @Override
    public void play() {
        // Children are walked in view order; type 1 views are collected so they can start together
        // after a delay.
        List<Playable> stickerPlayables = new ArrayList<>();
        for (int i = 0; i < yublElementsView.getChildCount(); i++) {
            View childView = yublElementsView.getChildAt(i);
            if (childView instanceof Playable) {
                Playable playable = (Playable) childView;

                // Type 1 marks stickers, which are started with a delay
                if (playable.getType() != 1) {
                    playable.play();
                } else {
                    stickerPlayables.add(playable);
                }
            }
        }

        // An empty list is ignored by handleStickerPlay, so any batch already pending stays
        // scheduled.
        handleStickerPlay(stickerPlayables);
    }

    @Override
    public int getType() {
        // Type 0 keeps this view apart from the type 1 stickers that play defers.
        return 0;
    }

    @Override
    public void stop() {
        // Pending sticker starts are cancelled first so a delayed play cannot restart a sticker
        // after this stop.
        cancelDelayedStickerAnimation();

        for (int i = 0; i < yublElementsView.getChildCount(); i++) {
            View childView = yublElementsView.getChildAt(i);
            if (childView instanceof Playable) {
                Playable playable = (Playable) childView;
                playable.stop();
            }
        }
    }

    @Override
    public void showLoading() {
        // Cancelling first keeps an end action from showError or showYubl from hiding views or
        // stopping the drawable after this call.
        cancelLoadingAnimations();
        yublElementsView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingImageView.setVisibility(View.VISIBLE);
        loadErrorView.setVisibility(View.GONE);

        // Scale is reset because showError and showYubl shrink the spinner to 0.
        loadingImageView.setScaleX(1);
        loadingImageView.setScaleY(1);

        // The loading drawable must implement Animatable, otherwise this cast throws.
        Animatable animatable = (Animatable) loadingImageView.getDrawable();
        animatable.start();
    }

    @Override
    public void showError() {
        // Running animations are cancelled so their end actions do not act on the error state.
        cancelLoadingAnimations();
        yublElementsView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingImageView.setVisibility(View.VISIBLE);
        loadErrorView.setVisibility(View.VISIBLE);

        loadingImageView.setScaleX(1);
        loadingImageView.setScaleY(1);
        // Message and retry icon start hidden; the chain then shrinks the spinner to 0, stops its
        // drawable, grows the retry icon to full size and finally fades the message in.
        loadingErrorTextView.setAlpha(0);

        retryImageView.setScaleX(0);
        retryImageView.setScaleY(0);
        loadingImageView.animate()
                        .scaleX(0)
                        .scaleY(0)
                        .withEndAction(() -> {
            Animatable animatable = (Animatable)loadingImageView.getDrawable();
            animatable.stop();

            retryImageView.animate().scaleX(1).scaleY(1)
                          .withEndAction(() -> loadingErrorTextView.animate().alpha(1));
        });
    }

    @Override
    public void showYubl(@NonNull Drawable backgroundDrawable, @NonNull Map<String, List<Bitmap>> bitmapAssets, @NonNull Yubl yubl, @NonNull YublElementFactory yublElementFactory)
    {
        setBackground(backgroundDrawable);

        // Maps are emptied before the rebuild so ids from the previous content no longer resolve.
        selectableElements.clear();
        countableElements.clear();
        playableElements.clear();
        clickableElements.clear();
        stickableElements.clear();

        yublElementsView.removeAllViews();

        addElementViews(yublElementFactory, yubl.elements());

        // Every key in bitmapAssets must be the id of a stickable element added above, since get
        // returns null for any other key.
        for (Map.Entry<String, List<Bitmap>> entry : bitmapAssets.entrySet()) {
            stickableElements.get(entry.getKey()).setAssets(entry.getValue());
        }

        // Cancelling here also restores the overlay alpha, so the fade below starts from fully
        // opaque.
        cancelLoadingAnimations();
        yublElementsView.setVisibility(View.VISIBLE);
        // Only when the overlay is showing: it fades out while the spinner shrinks, and the end
        // action resets alpha to 1 before hiding it so the next showLoading starts opaque.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingImageView.setScaleX(1);
            loadingImageView.setScaleY(1);
            retryImageView.setScaleX(0);
            retryImageView.setScaleY(0);

            loadingView.animate().alpha(0).withEndAction(() -> {
                loadingView.setAlpha(1);
                loadingView.setVisibility(View.GONE);
            });
            loadingImageView.animate().scaleX(0).scaleY(0).withEndAction(() -> {
                Animatable animatable = (Animatable)loadingImageView.getDrawable();
                animatable.stop();
            });
        }
    }

    @NonNull
    @Override
    public Observable<String> onElementClicked()
    {
        // Built from the clickable map as it is now, so subscribers need a new subscription after
        // each showYubl; with no clickables the merged stream emits nothing.
        List<Observable<String>> clickObservables = new ArrayList<>(clickableElements.size());
        for (Map.Entry<String, Clickable> mapEntry : clickableElements.entrySet()) {
            Clickable clickable = mapEntry.getValue();
            // clickHandled filters raw touches, preAnimateClick runs on every accepted event
            // (down, move and up), and only ACTION_UP emits the element id. The cast holds because
            // every registered element was added as a child view.
            Observable<String> touchObservable = RxView.touches((View) clickable)
                    .filter(clickable::clickHandled)
                    .doOnNext(clickable::preAnimateClick)
                    .filter(motionEvent -> motionEvent.getAction() == MotionEvent.ACTION_UP)
                    .map(motionEvent -> mapEntry.getKey());

            clickObservables.add(touchObservable);
        }

        return Observable.merge(clickObservables);
    }

    @NonNull
    @Override
    public Observable<String> onElementBadgeClicked() {
        // Each countable's badge stream is mapped to its element id, then all are merged into one
        // stream.
        List<Observable<String>> clickObservables = new ArrayList<>(countableElements.size());
        for (Map.Entry<String, Countable> mapEntry : countableElements.entrySet()) {
            clickObservables.add(mapEntry.getValue()
                    .onBadgeClicked()
                    .map(o -> mapEntry.getKey())
            );
        }

        return Observable.merge(clickObservables);
    }

    @NonNull
    @Override
    public Observable<?> onRetryClicked() {
        return RxView.clicks(retryImageView);
    }

    /**
     * elementId must belong to an element of the current content with this capability; otherwise
     * get returns null and the call throws. The same holds for setSelected, animateClick and
     * play(id).
     */
    @Override
    public void setCount(@NonNull String elementId, int count) {
        Countable countable = countableElements.get(elementId);
        countable.setElementCount(count);
    }

    @Override
    public void setSelected(@NonNull String elementId, boolean selected) {
        Selectable selectable = selectableElements.get(elementId);
        selectable.setElementSelected(selected);
    }

    @Override
    public void animateClick(@NonNull String elementId) {
        Clickable clickable = clickableElements.get(elementId);
        clickable.animateClick();
    }

    @Override
    public void play(@NonNull String elementId) {
        Playable playable = playableElements.get(elementId);
        playable.play();
    }

    @Override
    public List<Recyclable> recyclables() { return recyclables; }

    @Override
    public void clear() {
        // Both the recycle list and the element views are dropped; the capability maps keep their
        // entries until the next showYubl.
        recyclables.clear();
        yublElementsView.removeAllViews();
    }

    // The width spec is used for both dimensions, keeping the view square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the normal layout so the positions set for negative margins are not
        // overwritten by super.
        adjustForNegativeMargins(left, top, right, bottom);

        final int totalChildren = yublElementsView.getChildCount();
        // Sized to all children, which is enough because at most totalChildren - 1 views lie above
        // any badge container.
        final int[] childShapes = new int[totalChildren];
        // This view's own bounds in its parent's coordinates, passed to every badge container.
        getHitRect(viewBounds);
        for (int i = 0; i < totalChildren; i++)
        {
            View childView = yublElementsView.getChildAt(i);
            if (childView instanceof BadgeContainerView)
            {
                BadgeContainerView badgeContainerView = (BadgeContainerView)childView;
                badgeContainerChildBounds.clear();

                // Collect bounds and shapes of the element views above the badge container
                int childPos = 0;
                // Starting at i and skipping i itself collects only later children, which are
                // drawn above the container, in order, so list entry k matches childShapes[k].
                for (int j = i; j < totalChildren; j++)
                {
                    if (i != j && yublElementsView.getChildAt(j) instanceof YublElementView)
                    {
                        yublElementsView.getChildAt(j).getHitRect(childBounds);
                        // Bounds are stored as strings so the list can be refilled without keeping
                        // Rect objects.
                        badgeContainerChildBounds.add(childBounds.flattenToString());
                        childShapes[childPos++] = ((YublElementView) yublElementsView.getChildAt(j)).getShape();
                    }
                }

                final int childViewWidth = childView.getMeasuredWidth();
                getHitRect(childBounds);
                badgeContainerView.positionBadge(viewBounds, childViewWidth, badgeContainerChildBounds, childShapes);
            }
        }
    }

    /**
     * Runnable posted on this view for a sticker batch; it copies the list and keeps a Handler for
     * per-sticker delays, which cancelDelayedStickerAnimation later clears.
     */
    private static class DelayedPlayer implements Runnable {
        private final List<Playable> playables = new ArrayList<>();
        private final Handler handler;

        private DelayedPlayer(@Nullable Handler handler, @NonNull List<Playable> playables) {
            this.handler = handler;
            this.playables.addAll(playables);
        }

        @Override
        public void run() {
            if (handler != null) {
                // With one sticker or more than three, all play at once; with two or three, each
                // one is posted with its own random delay.
                if (playables.size() > STICKER_ANIMATION_DELAY_MAX_SIZE || playables.size() == 1) {
                    playNow(playables);
                } else {
                    for (Playable playable : playables) {
                        handler.postDelayed(playable::play, getRandomDelay(STICKER_AUTOPLAY_DELAY_RANGE_MIN, STICKER_AUTOPLAY_DELAY_RANGE_MAX));
                    }
                }
            }
        }

        private int getRandomDelay(int minRange, int maxRange) {
            Random random = new Random();
            // nextInt(400 - 1 + 1) gives 0 to 399; adding 1 gives 1 to 400, so both bounds are
            // inclusive.
            return random.nextInt(maxRange - minRange + 1) + minRange;
        }

        private void playNow(@NonNull List<Playable> playables) {
            for (Playable playable : playables) {
                playable.play();
            }
        }
    }

    private void handleStickerPlay(@NonNull List<Playable> stickers) {
        if (!CollectionUtils.isEmpty(stickers)) {
            // A previous batch is cancelled so two batches cannot run at the same time.
            cancelDelayedStickerAnimation();

            // new Handler() binds to the calling thread's looper; in all, a sticker starts 200 ms
            // plus up to 400 ms after play.
            delayedPlayer = new DelayedPlayer(new Handler(), stickers);
            postDelayed(delayedPlayer, STICKER_ANIMATION_DELAY_MILLIS);
        }
    }

    /**
     * Converts negative percent margins into a negative position, using this view's laid-out size
     * as the base.
     */
    private void adjustForNegativeMargins(int left, int top, int right, int bottom)
    {
        final int totalChildren = yublElementsView.getChildCount();

        int width = right - left;
        int height = bottom - top;

        for (int i = 0; i < totalChildren; i++)
        {
            View childView = yublElementsView.getChildAt(i);
            PercentFrameLayout.LayoutParams layoutParams = (PercentFrameLayout.LayoutParams) childView.getLayoutParams();
            PercentLayoutHelper.PercentLayoutInfo layoutInfo = layoutParams.getPercentLayoutInfo();

            // Children that fill the parent on either axis, such as the video controller, are left
            // in place.
            if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT || layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                continue;
            }

            if (layoutInfo.leftMarginPercent < 0.0f)
            {
                // Example: leftMarginPercent -0.1 with width 1000 gives xOffset -100, so the
                // margin is zeroed and the child is placed at x = -100.
                int xOffset = ((int) (Math.abs(layoutInfo.leftMarginPercent) * width)) * -1;
                layoutParams.leftMargin = 0;
                childView.setX(xOffset);
            }

            if (layoutInfo.topMarginPercent < 0.0f)
            {
                int yOffset = ((int)(Math.abs(layoutInfo.topMarginPercent) * height)) * -1;
                layoutParams.topMargin = 0;
                childView.setY(yOffset);
            }
        }
    }

    private void initialize()
    {
        // Inflates into this view and binds the fields; every constructor calls this first because
        // all other methods use the bound views.
        LayoutInflater.from(getContext()).inflate(R.layout.yubl_view, this, true);
        ButterKnife.bind(this);

        // A fixed prefix is joined to the localized error message, and the result goes through
        // makeEmojiSafe before display.
        String errorText = "\uD83D\uDC33 ".concat(getResources().getString(R.string.yubl_load_error_msg));
        loadingErrorTextView.setText(YublTextUtils.makeEmojiSafe(errorText));
    }

    private void addElementViews(@NonNull YublElementFactory yublElementFactory, @NonNull List<? extends Element> elements)
    {
        // With several video elements, videoPresenter ends up holding the last one, and one
        // controller is added for it.
        YublVideoPresenter videoPresenter = null;
        boolean hasVideo = false;
        final int totalElements = elements.size();
        for (int i = 0; i < totalElements; i++)
        {
            Element element = elements.get(i);
            // The factory may return null; no view is added then, but radio group options below
            // are still processed.
            YublElementView elementView = yublElementFactory.getYublElementView(getContext(), element, totalElements);
            if (elementView != null)
            {
                // The presenter and texture view are linked both ways; the factory must return a
                // VideoTextureView for video elements or the cast throws.
                if (element.elementType().equals("video"))
                {
                    videoPresenter = new YublVideoPresenter((VideoElement)element, yublElementFactory.videoProvider(), new YublLogger());
                    VideoTextureView videoTextureView = (VideoTextureView)elementView;
                    videoTextureView.setPresenter(videoPresenter);
                    videoPresenter.setVideoView(videoTextureView);

                    hasVideo = true;
                }

                View view = (View) elementView;

                // Layout params and rotation are set before addView so the first layout already
                // uses them.
                setLayoutParameters(view, element);
                rotateView(view, element);

                yublElementsView.addView(view);

                // One view can be registered in several maps when it implements several
                // capabilities.
                if (elementView instanceof Countable) {
                    countableElements.put(element.elementId(), (Countable) elementView);
                }

                if (elementView instanceof Selectable) {
                    selectableElements.put(element.elementId(), (Selectable) elementView);
                }

                if (elementView instanceof Playable) {
                    playableElements.put(element.elementId(), (Playable) elementView);
                }

                if (elementView instanceof Clickable) {
                    Clickable clickable = (Clickable) elementView;

                    // Only views that report handlesClicks are registered, so the rest never emit
                    // from onElementClicked.
                    if (clickable.handlesClicks()) {
                        clickableElements.put(element.elementId(), (Clickable) elementView);
                    }
                }

                if (elementView instanceof Stickable)
                {
                    stickableElements.put(element.elementId(), (Stickable) elementView);
                }
            }

            // Radio options are added as separate children after their group, through recursion
            // that fills the same maps.
            if (element instanceof RadioGroupElement)
            {
                RadioGroupElement radioGroupElement = (RadioGroupElement)element;
                List<RadioOptionElement> childElements = radioGroupElement.elements();
                addElementViews(yublElementFactory, childElements);
            }
        }

        // The controller is added after every element so it is drawn on top of them at full size.
        if (hasVideo)
        {
            addVideoController(videoPresenter);
        }

    }

    private void addVideoController(@NonNull VideoPresenter presenter)
    {
        PercentFrameLayout.LayoutParams layoutParams = new PercentFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        VideoControllerView videoControllerView = new VideoControllerView(getContext(), presenter);
        videoControllerView.setLayoutParams(layoutParams);
        presenter.setVideoController(videoControllerView);
        yublElementsView.addView(videoControllerView);
    }

    private void setLayoutParameters(View view, Element element) {
        // Views with a custom layout set their own params and skip the percent placement below.
        if (view instanceof CustomElementLayout) {
            ((CustomElementLayout)view).setCustomLayout();
            return;
        }

        // Example: scale 0.2 with centre (0.5, 0.3) gives a size of 20% on both axes, a left
        // margin of 0.4 and a top margin of 0.2. A centre nearer an edge than half the size gives
        // a negative margin, which adjustForNegativeMargins handles.
        PercentFrameLayout.LayoutParams layoutParams = new PercentFrameLayout.LayoutParams(0, 0);
        PercentLayoutHelper.PercentLayoutInfo layoutInfo = layoutParams.getPercentLayoutInfo();
        layoutInfo.widthPercent = element.scale();
        layoutInfo.heightPercent = element.scale();
        layoutInfo.leftMarginPercent = element.centerX() - layoutInfo.widthPercent / 2;
        layoutInfo.topMarginPercent = element.centerY() - layoutInfo.heightPercent / 2;
        view.setLayoutParams(layoutParams);
    }

    private void rotateView(@NonNull View view, @NonNull Element element)
    {
        final float rotation = element.rotation();
        // Only a positive rotation is applied; zero or negative values leave the view's rotation
        // as it is.
        if (rotation > 0.0f)
        {
            view.setRotation(rotation);
        }
    }

    private void cancelLoadingAnimations()
    {
        loadingImageView.animate().cancel();
        retryImageView.animate().cancel();
        loadingView.animate().cancel();
        // Cancelling skips the fade's end action and can leave partial alpha, so alpha is restored
        // here.
        loadingView.setAlpha(1);
    }

    private void cancelDelayedStickerAnimation() {
        if (delayedPlayer != null) {
            // Removes the batch if it has not started yet; clearing the handler then drops any
            // per-sticker plays already posted. Each batch has its own Handler, so this affects
            // only that batch.
            removeCallbacks(delayedPlayer);
            if (delayedPlayer.handler != null) {
                delayedPlayer.handler.removeCallbacksAndMessages(null);
            }
            delayedPlayer = null;
        }
    }
}

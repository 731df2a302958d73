/*
 * Shows a sticker element as an ImageView whose bitmaps arrive through setAssets; the first bitmap
 * is the still image, and more than one makes a frame sequence. setCustomLayout turns the
 * element's scale and centre into percent layout params, using the image's aspect ratio. A click,
 * and play for stickers that are not frame stickers, restarts an animation through the shared
 * Animator: a sequence when there are several bitmaps and a wiggle otherwise. stop returns to the
 * first frame. setElement must run before play, handlesClicks, or a layout with an image, since
 * these read the sticker element.
 */
package com.dorvania.app.views.yubl.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dorvania.app.utils.Logger;
import com.dorvania.app.utils.StickerUtils;
import com.dorvania.app.views.animation.Animator;
import com.dorvania.app.views.animation.YublAnimationListener;
import com.dorvania.app.views.recycler.Recyclable;
import com.dorvania.app.views.yubl.model.CustomElementLayout;
import com.dorvania.app.views.yubl.model.Element;
import com.dorvania.app.views.yubl.model.StickerElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple ImageView based Element view, typically this will be used for a Sticker
 */
public class StickerButtonElementView extends ImageView implements YublElementView, CustomElementLayout, Playable,
        Stickable, Recyclable {
    private static final String TAG = "StickerButtonView";

    /**
     * Holds the view's own copy of the frames; setAssets replaces the whole list.
     */
    private final List<Bitmap> bitmaps = new ArrayList<>(1);
    private final Animator animator;
    private final Logger logger;
    private StickerElement stickerElement;
    /**
     * A listener with no behaviour, passed to sequence animations.
     */
    private final YublAnimationListener animationListener = new YublAnimationListener() {

        @Override
        public void onAnimationStart() {
        }

        @Override
        public void onAnimationEnd() {
        }
    };

    public StickerButtonElementView(@NonNull final Context context, @NonNull final Animator animator, @NonNull final Logger logger) {
        super(context);
        this.animator = animator;
        this.logger = logger;
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void setElement(@NonNull final Element element) {
        // The cast throws ClassCastException for any element that is not a StickerElement.
        stickerElement = (StickerElement) element;
    }

    @Override
    public int getShape() {
        return 0;
    }

    @Override
    public void setCustomLayout() {
        final PercentFrameLayout.LayoutParams layoutParams = new PercentFrameLayout.LayoutParams(0, 0);
        final PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();

        info.leftMarginPercent = 0f;
        info.topMarginPercent = 0f;

        final Drawable image = getDrawable();

        // Without an image there is no aspect ratio, so a zero-sized layout at the top-left is
        // applied; setAssets calls this again once a bitmap exists.
        if (image == null) {
            logger.debug(TAG, "Ignoring setCustomLayout, image not downloaded");
            setLayoutParams(layoutParams);
            return;
        }

        final Element element = stickerElement;

        // The longer side takes the element scale and the other side follows the aspect ratio: a
        // 200 by 100 image at scale 0.5 gets width 0.5 and height 0.25.
        if (image.getIntrinsicWidth() > image.getIntrinsicHeight()) {
            info.widthPercent = element.scale();
            info.heightPercent = (element.scale() * ((float) image.getIntrinsicHeight() / (float) image.getIntrinsicWidth()));
        } else {
            info.widthPercent = (element.scale() * ((float) image.getIntrinsicWidth() / (float) image.getIntrinsicHeight()));
            info.heightPercent = element.scale();
        }

        // The margins centre the view on the element's centre: with a centre of 0.5, 0.5, the
        // example gets left 0.25 and top 0.375.
        info.leftMarginPercent = (element.centerX() - (info.widthPercent / 2));
        info.topMarginPercent = (element.centerY() - (info.heightPercent / 2));

        setLayoutParams(layoutParams);
    }

    @Override
    public void play() {
        logger.debug(TAG, "play");

        if (!StickerUtils.isFrameSticker(stickerElement.assetId())) {
            // Cancelling first keeps a running animation from overlapping the new one.
            animator.cancelAnimation(this);
            if (isSequenceAnimation()) {
                animator.performSequenceAnimation(this, bitmaps, animationListener);
            } else {
                animator.performWiggleAnimation(this);
            }
        }
    }

    @Override
    public void stop() {
        animator.cancelAnimation(this);
        // With no assets, the current image is left as it is.
        if (!bitmaps.isEmpty()) {
            setImageBitmap(bitmaps.get(0));
        }
    }

    @Override
    public int getType() {
        return PLAYABLE_TYPE_STICKER;
    }

    @Override
    public void animateClick() {
        animator.cancelAnimation(this);
        if (isSequenceAnimation()) {
            animator.performSequenceAnimation(this, bitmaps, animationListener);
        } else {
            animator.performWiggleAnimation(this);
        }
    }

    @Override
    public void preAnimateClick(final MotionEvent motionEvent) {
        // No logic needed
    }

    @Override
    public boolean handlesClicks() {
        return !StickerUtils.isFrameSticker(stickerElement.assetId());
    }

    @Override
    public boolean clickHandled(final MotionEvent motionEvent) {
        // Only a finger lift counts as a handled click.
        return motionEvent.getAction() == MotionEvent.ACTION_UP;
    }

    @Override
    public void setAssets(@NonNull final List<Bitmap> bitmapList) {
        // An empty list clears the frames but keeps the shown image and the current layout.
        bitmaps.clear();
        bitmaps.addAll(bitmapList);
        if (!bitmaps.isEmpty()) {
            setImageBitmap(bitmaps.get(0));
            // The layout is recomputed here because the image's intrinsic size is now known.
            setCustomLayout();
        }
    }

    @NonNull
    @Override
    public String type() {
        return "sticker";
    }

    private boolean isSequenceAnimation() {
        return bitmaps.size() > 1;
    }
}

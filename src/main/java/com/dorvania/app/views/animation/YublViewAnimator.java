/*
 * Runs rotate, wiggle and frame-sequence animations on views, each starting by cancelling whatever
 * the view was already doing. Sequences are built as a looping AnimationDrawable. Because it gives
 * no completion callback, a FrameAnimationWatcher is posted on the view for one pass's duration to
 * call onAnimationEnd. The watcher is kept in viewToWatcherMap so cancelAnimation can stop the
 * drawable and remove the pending callback.
 */
package com.dorvania.app.views.animation;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dorvania.app.toolbox.CollectionUtils;
import com.dorvania.app.utils.Logger;
import com.dorvania.yubl.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Performs view animations, including frame sequence animations over animation lists (sprite animation).
 */
public class YublViewAnimator implements Animator {

    /**
     * Integer division gives 66 ms per frame.
     */
    private static final int SEQ_ANIMATION_FRAME_VISIBLE_TIME_MILLIS = 2000 / 30;
    private static final String TAG = "YublViewAnimator";

    private final Map<View, FrameAnimationWatcher> viewToWatcherMap = new HashMap<>();
    private final Logger logger;

    public YublViewAnimator(@NonNull Logger logger) {
        this.logger = logger;
    }

    @Override
    public void performRotateAnimation(@NonNull View view) {
        cancelAnimation(view);
        // Relative to the current rotation, so repeated calls keep turning the view.
        view.animate().rotationBy(360);
    }

    @Override
    public void performWiggleAnimation(@NonNull View view) {
        cancelAnimation(view);
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.sticker_bounce);
        view.startAnimation(animation);
    }

    @Override
    public void performSequenceAnimation(@NonNull ImageView view, @NonNull List<Bitmap> sequenceBitmaps,
                                         @NonNull YublAnimationListener animationListener) {
        // Nothing is started and the listener gets no callback in this case.
        if (CollectionUtils.isEmpty(sequenceBitmaps)) {
            logger.error(TAG, "Requested sequence animation without sequence bitmaps");
        } else {
            cancelAnimation(view);

            AnimationDrawable animationDrawable = new AnimationDrawable();
            for (Bitmap bitmap : sequenceBitmaps) {
                animationDrawable.addFrame(bitmapToDrawable(view, bitmap), SEQ_ANIMATION_FRAME_VISIBLE_TIME_MILLIS);
            }
            view.setImageDrawable(animationDrawable);
            // Looping, so frames keep cycling after onAnimationEnd until the animation is stopped
            // or the drawable replaced.
            animationDrawable.setOneShot(false);
            animationDrawable.start();
            animationListener.onAnimationStart();

            FrameAnimationWatcher watcher = new FrameAnimationWatcher(view, animationDrawable, animationListener);
            viewToWatcherMap.put(view, watcher);

            // Frame animations have no completion callback, so a delay of one full sequence determines when
            // the animation is complete
            view.postDelayed(watcher, sequenceBitmaps.size() * SEQ_ANIMATION_FRAME_VISIBLE_TIME_MILLIS);
        }
    }

    @Override
    public void cancelAnimation(@NonNull View view) {
        view.clearAnimation();
        view.animate().cancel();

        // Only a pending sequence animation has a watcher; removing its callback means a cancelled
        // sequence never reports onAnimationEnd.
        FrameAnimationWatcher watcher = viewToWatcherMap.get(view);
        if (watcher != null) {
            watcher.animationDrawable.stop();
            view.removeCallbacks(watcher);
            viewToWatcherMap.remove(view);
        }
    }

    @NonNull
    private Drawable bitmapToDrawable(@NonNull View view, @NonNull Bitmap bitmap) {
        // Built with the view's resources so the bitmap is scaled for the display density.
        return new BitmapDrawable(view.getResources(), bitmap);
    }

    /**
     * Frame by frame animations don't allow callback when they complete, so schedule a callback and cancel
     * it if the animation has been cancelled
     */
    private class FrameAnimationWatcher implements Runnable {

        private final View view;
        private final AnimationDrawable animationDrawable;
        private final YublAnimationListener animationListener;

        private FrameAnimationWatcher(@NonNull View view, @NonNull AnimationDrawable animationDrawable,
                                      @NonNull YublAnimationListener animationListener) {
            this.view = view;
            this.animationDrawable = animationDrawable;
            this.animationListener = animationListener;
        }

        @Override
        public void run() {
            animationListener.onAnimationEnd();
            // Drops its own entry, so a later cancelAnimation finds no watcher for this view.
            viewToWatcherMap.remove(view);
        }
    }
}

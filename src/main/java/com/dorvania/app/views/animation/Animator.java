package com.dorvania.app.views.animation;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Gives view level animations on YUBLs
 */
public interface Animator {

    /**
     * Performs a rotate animation around the views center.
     */
    void performRotateAnimation(@NonNull View view);

    /**
     * Performs a wiggle animation on the view.
     */
    void performWiggleAnimation(@NonNull View view);

    /**
     * Plays a sequence of bitmaps over the view, performing any callback before and after this
     * occurs as necessary.
     */
    void performSequenceAnimation(@NonNull ImageView view, @NonNull List<Bitmap> sequenceBitmaps,
                                  @NonNull YublAnimationListener animationListener);

    /**
     * Cancels any outstanding animations on this view
     */
    void cancelAnimation(@NonNull View view);
}

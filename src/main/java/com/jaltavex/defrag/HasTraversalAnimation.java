package com.jaltavex.defrag;

import android.animation.Animator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Lets a view supply its own entry animation. Returning null means no custom animator.
 */
public interface HasTraversalAnimation {

    /** Return an Animator that will animate the entry
     * of a view into the ViewStack, or null. */

    @Nullable Animator createAnimation(@NonNull View enterView);
}

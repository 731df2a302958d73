package com.dorvania.app.views.animation;

/**
 * Allows call backs on expected animation lifetypes
 */
public interface YublAnimationListener {

    /**
     * Called when the animation has started
     */
    void onAnimationStart();

    /**
     * Called when the animation has finished
     */
    void onAnimationEnd();
}

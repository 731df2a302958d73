/*
 * Contract for touch-reactive element views: a pre-click hook, the click animation, and which
 * MotionEvents count as clicks.
 */
package com.dorvania.app.views.yubl.elements;

import android.view.MotionEvent;

public interface Clickable {
    void preAnimateClick(MotionEvent motionEvent);

    void animateClick();

    boolean handlesClicks();

    boolean clickHandled(final MotionEvent motionEvent);
}

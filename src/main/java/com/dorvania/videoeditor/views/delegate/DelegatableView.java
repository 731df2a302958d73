package com.dorvania.videoeditor.views.delegate;

import android.view.MotionEvent;

/**
 * Must be implemented by any view which is keen to delegate touch events
 */
public interface DelegatableView {

    /**
     * @return true if the event was consumed
     */
    boolean onTouchEvent(MotionEvent ev);

    /**
     * Sets the view that forwards its touch events to this view.
     * @param view the delegate view
     */
    void setDelegateView(DelegateView view);
}

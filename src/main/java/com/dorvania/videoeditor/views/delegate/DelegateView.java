/*
 * ImageView that hands every touch event to a linked source view, registering itself on that
 * source when linked.
 */
package com.dorvania.videoeditor.views.delegate;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A 'Delegate View' can setup a source-view to delegate all touch events to
 */
public class DelegateView extends ImageView {

    private DelegatableView sourceView;

    public DelegateView(Context context) {
        super(context);
    }

    public DelegateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceView(@Nullable DelegatableView sourceView) {
        this.sourceView = sourceView;

        // Links both ways, so the source knows which view forwards to it. Passing null only clears
        // this side.
        if (sourceView != null) {
            sourceView.setDelegateView(DelegateView.this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns false when there is no source, so the touch is not consumed.
        return sourceView != null && sourceView.onTouchEvent(ev);
    }
}

/*
 * A ListView that takes every touch for itself and, once attached to a window, inflates an
 * empty-state layout, adds it to its own parent and registers it as the list's empty view. The
 * layout defaults to listview_no_results and can be replaced through the first attribute of the
 * AnimatedListView styleable. Each constructor calls init before any attach, so the layout is
 * already chosen when onAttachedToWindow inflates it.
 */
package com.dorvania.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvania.yubl.R;

public class AnimatedListView extends ListView
{
    /**
     * Layout inflated as the empty view; init replaces it only when attributes are supplied.
     */
    private int     emptyResource = R.layout.listview_no_results;

    // CONSTRUCTOR
    // ----------------------------------------------
    public AnimatedListView(Context context)
    {
        super(context);
        init(context, null);
    }

    public AnimatedListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressWarnings("unused")
    public AnimatedListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    // OVERWRITTEN METHODS
    // ----------------------------------------------
    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev)
    {
        // Intercept every touch so the rows never receive it.
        return true;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The empty view goes into the parent, which exists only after attach. It is added on the
        // first attach only; a later attach keeps it.
        if (getEmptyView() == null)
        {
            attachEmptyView(getContext());
        }
    }

    // PRIVATE METHOD
    // ----------------------------------------------
    private void init(Context context, AttributeSet attrs)
    {
        if(attrs != null)
        {
            TypedArray a    = context.obtainStyledAttributes(attrs, R.styleable.AnimatedListView, 0, 0);
            // Index 0 is the first attribute declared in the AnimatedListView styleable; when it
            // is absent, the default layout is kept.
            emptyResource   = a.getResourceId(0, R.layout.listview_no_results);
            // A TypedArray must be recycled once its values are read.
            a.recycle();
        }
    }

    private void attachEmptyView(Context context)
    {
        View                     empty      = View.inflate(context, emptyResource, null);
        // The empty view gets the list's own LayoutParams object, so it takes the list's place and
        // size in the parent.
        ViewGroup.LayoutParams  rLParams   = this.getLayoutParams();
        ViewGroup               parent     = (ViewGroup) this.getParent();
        parent.addView(empty, rLParams);
        // setEmptyView lets ListView show this view, and hide itself, whenever its adapter is
        // empty.
        this.setEmptyView(empty);
        parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View view, int l, int t, int r, int b, int oL, int oT, int oR, int oB)
            {
            }
        });
    }
}

package com.dorvania.app.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * A SwipeRefreshLayout around a WebView. A pull starts a refresh only while the WebView is
 * scrolled to the top.
 */
public class WebViewSwipeRefreshLayout extends SwipeRefreshLayout {

    public WebViewSwipeRefreshLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // The layout's own progress circle is a child too, so the WebView is looked up by type.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WebView) {
                return child.getScrollY() > 0;
            }
        }
        return super.canChildScrollUp();
    }
}

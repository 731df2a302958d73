/*
 * Clickable FrameLayout that wraps a notification view, forwards taps to an optional
 * NotificationClickedListener, and can remove itself from whatever parent holds it.
 */
package com.dorvania.app.notifications;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NotificationContentView extends FrameLayout {

    private NotificationClickedListener onClickedListener;

    public NotificationContentView(Context context) {
        super(context);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                click();
            }
        });
    }

    public void dismiss() {
        // A view that was never attached, or was already removed, has no parent, so dismiss is
        // then a no-op and repeated calls do nothing.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(NotificationContentView.this);
        }
    }

    public void setOnClickedListener(NotificationClickedListener listener) {
        onClickedListener = listener;
    }

    private void click() {
        // Because the view is clickable, taps with no listener set are consumed without effect.
        if (onClickedListener != null) {
            onClickedListener.onNotificationClicked(NotificationContentView.this);
        }
    }

}

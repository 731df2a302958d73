/*
 * A one-line notification view: a text message over a background color picked from a notification
 * type. The message can be set either as text or as a string resource id.
 */
package com.dorvania.app.notifications;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvania.model.internal.notifications.BackgroundType;
import com.dorvania.yubl.R;

public class SimpleNotificationView extends FrameLayout {
    private TextView textView;

    public SimpleNotificationView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_notification_simple, this, true);
        textView = (TextView) findViewById(R.id.text_view);
    }

    public void setBackgroundType(BackgroundType backgroundType) {
        // Holds a resolved color value, not a resource id. It defaults to the plain notification
        // background, which every type other than ERROR and CALL keeps.
        int colorRes = ContextCompat.getColor(getContext(), R.color.notification_background);

        // Switching on the type throws if it is null, so callers must always pass a value.
        switch (backgroundType) {
            case ERROR:
                colorRes = ContextCompat.getColor(getContext(), R.color.notification_background_error);
                break;
            case CALL:
                colorRes = ContextCompat.getColor(getContext(), R.color.notification_background_call);
                break;
        }

        setBackgroundColor(colorRes);
    }

    public void setMessage(CharSequence message) {
        textView.setText(message);
    }

    public void setMessage(@StringRes int id) {
        textView.setText(id);
    }
}

/*
 * Displays one in-app notification at a time as an overlay added to the activity's content. Simple
 * and rich notifications are each built into their view, tagged with their content text, and
 * passed to setNotificationView. That method posts the swap to the main thread, replacing any
 * current overlay, and can schedule removal after NOTIFICATION_SHOW_TIME. Taps dismiss the
 * overlay; for rich notifications with a tap destination, they also send a NOTIFICATION_CLICKED
 * local event through the activity's events() dispatcher. contentView is the single slot for the
 * visible overlay.
 */
package com.dorvania.app.notifications;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvania.app.BaseActivity;
import com.dorvania.framework.utils.ActivityUtils;
import com.dorvania.model.Conversation;
import com.dorvania.model.LocalEvent;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.User;
import com.dorvania.model.internal.notifications.NotificationTemplate;

import java.util.Map;

import javax.annotation.Nullable;

public class NotificationPresenter {

    private static final boolean ENABLE_SOUNDS = false;
    /**
     * Auto-dismiss delay in milliseconds, six seconds.
     */
    private static final int NOTIFICATION_SHOW_TIME = 6000;

    private static final String TAG = NotificationPresenter.class.getSimpleName();
    private Activity activity;
    private NotificationContentView contentView;
    private final Handler handler;

    public NotificationPresenter(Activity activity) {
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
    }

    public void showSimpleNotification(RemoteEvent notification, NotificationClickedListener notificationClickedListener) {

        SimpleNotificationView notificationView = new SimpleNotificationView(activity);
        notificationView.setBackgroundType(notification.getBackgroundType());
        notificationView.setMessage(notification.getContent());
        // The message text doubles as the tag that auto-dismiss and removeNotificationView search
        // for.
        notificationView.setTag(notification.getContent());

        setNotificationView(notificationView, notification.isAutoDismiss(), notificationClickedListener);
    }

    public void showRichNotification(RemoteEvent notification) {

        RichNotificationView notificationView = new RichNotificationView(activity);

        setRichNotificationSenderIcon(notification, notificationView);

        notificationView.setThumbUrl(notification.getThumbUrl());
        notificationView.setTitle(notification.getTitle());
        notificationView.setContent(notification.getContent());
        notificationView.setBackgroundType(notification.getBackgroundType());
        // A null content leaves the tag null, which turns off auto-dismiss for this notification.
        notificationView.setTag(notification.getContent());

        // Without a tap destination the listener is null, so a tap only dismisses.
        setNotificationView(notificationView, notification.isAutoDismiss(),
                createNotificationClickedListener(notification.getTapDestinationDescriptor()));

        playNotificationSound(notification);

    }

    public void removeNotificationView(String tag) {
        // Dismisses only if the visible overlay holds a view whose tag equals the given text. The
        // field is not cleared here, so it may keep pointing at a detached wrapper, and a later
        // dismiss on that wrapper does nothing.
        if (contentView != null) {
            View notificationView = contentView.findViewWithTag(tag);
            if (notificationView != null) {
                contentView.dismiss();
            }
        }
    }

    private NotificationClickedListener createNotificationClickedListener(final RemoteEvent.TapDestinationDescriptor tapDestinationDescriptor) {
        return tapDestinationDescriptor == null ? null : new NotificationClickedListener() {
            @Override
            public void onNotificationClicked(NotificationContentView view) {
                // Only a BaseActivity exposes the events() dispatcher; on other activities the tap
                // just dismisses.
                if (activity instanceof BaseActivity) {
                    Map<String, Property> data = tapDestinationDescriptor.getData();
                    LocalEvent event = new LocalEvent(LocalEvent.Type.NOTIFICATION_CLICKED, data);
                    ((BaseActivity) activity).events().handleLocalEvent(event);
                }
            }
        };
    }

    private void setRichNotificationSenderIcon(RemoteEvent notification, RichNotificationView notificationView) {
        boolean showSenderChat = false;
        boolean showSenderUser = false;
        Conversation conversation = null;
        User user = null;

        NotificationTemplate notificationTemplate = notification.getNotificationTemplate();
        if (notificationTemplate != null) {
            // CHAT shows the conversation. PRIVATE_CHAT_PUBLIC_USER shows the user when the
            // conversation id is "public" and the conversation otherwise. USER shows the user. The
            // icon is set only when the chosen object is non-null.
            switch (notificationTemplate.getSenderImageType()) {
                case CHAT:
                    conversation = notification.getConversation();
                    showSenderChat = true;
                    break;
                case PRIVATE_CHAT_PUBLIC_USER:
                    conversation = notification.getConversation();
                    if (conversation != null && "public".equals(conversation.getId())) {
                        user = notification.getUser();
                        showSenderUser = true;
                    } else {
                        showSenderChat = true;
                    }
                    break;
                case USER:
                    user = notification.getUser();
                    showSenderUser = true;
                    break;
                default:
                    break;
            }

            if (showSenderChat && conversation != null) {
                notificationView.setConversation(conversation);
            } else if (showSenderUser && user != null) {
                notificationView.setUser(user);
            }
        }
    }

    private void playNotificationSound(RemoteEvent notification) {
    }


    private void setNotificationView(View notificationView, boolean autoDismiss, @Nullable final NotificationClickedListener listener) {

        // Full width and the notification's own height, pinned to the top of the content frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
        View rootView = container.getChildAt(0);

        if (rootView == null) {
            Log.e(TAG, "setNotificationView() called with no content view.");
        } else {
            boolean fitsSystemWindows = rootView.getFitsSystemWindows();
            // If the activity's root view fits system windows, the overlay is pushed down by the
            // status bar height so it is not drawn under the status bar.
            if (fitsSystemWindows) {
                layoutParams.setMargins(0, ActivityUtils.getStatusBarHeight(activity), 0, 0);
            }
        }

        // Clears every pending runnable on this handler, both a show that has not run yet and the
        // previous auto-dismiss timer, so an old timer cannot close the new notification early.
        handler.removeCallbacksAndMessages(null);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Replaces rather than stacks: the previous overlay is removed first.
                if (contentView != null) {
                    contentView.dismiss();
                }

                contentView = new NotificationContentView(activity);
                contentView.setOnClickedListener(new NotificationClickedListener() {
                    @Override
                    public void onNotificationClicked(NotificationContentView contentView) {
                        // This contentView is the tapped wrapper passed in, not the field. The
                        // field is cleared so later removeNotificationView calls skip the removed
                        // overlay.
                        if (contentView != null) {
                            contentView.dismiss();
                            NotificationPresenter.this.contentView = null;
                            if (listener != null) {
                                listener.onNotificationClicked(contentView);
                            }
                        }
                    }
                });

                contentView.addView(notificationView);
                // addContentView layers the overlay over the existing content instead of replacing
                // it.
                activity.addContentView(contentView, layoutParams);
            }
        });

        // The caller sets the view's tag before this call, so it can be read here outside the
        // posted runnable.
        final String tag = (String) notificationView.getTag();
        if (autoDismiss && (tag != null)) {

            // The timer looks up the tag when it fires, so it closes the overlay only if that
            // notification is still the one shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeNotificationView(tag);
                }
            }, NOTIFICATION_SHOW_TIME);

        }
    }



}

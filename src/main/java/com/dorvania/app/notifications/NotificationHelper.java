/*
 * Turns incoming events into in-app notifications and notification taps into navigation. As an
 * EventHandler it claims every remote event while it has an activity. Events without a template go
 * through NotificationRemoteEventPreprocessor first, and an event is shown only if its
 * conversation is not muted and NotificationFilter allows it. Taps come back as
 * NOTIFICATION_CLICKED local events and are routed to the home, post, conversation or profile
 * screen. The show overloads let callers post simple text notifications directly, which appear
 * only after setEnabled(true).
 */
package com.dorvania.app.notifications;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.dorvania.app.common.DeepLinkUtils;
import com.dorvania.app.feature.post.PostActivity;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.app.profile.ProfileActivity;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.model.Conversation;
import com.dorvania.model.LocalEvent;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.User;
import com.dorvania.model.internal.notifications.BackgroundType;
import com.dorvania.model.internal.notifications.NotificationProducer;
import com.dorvania.model.internal.notifications.NotificationTemplate;
import com.dorvania.model.toolbox.PropertyUtils;

import javax.annotation.Nullable;

public class NotificationHelper extends EventHandler {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    private final NotificationPresenter notificationPresenter;
    /**
     * Starts false, so show() does nothing until setEnabled(true). Rich notifications from events
     * are not gated by this flag.
     */
    private boolean enabled;
    private Activity activity;

    public NotificationHelper(Activity activity) {
        this.activity = activity;
        notificationPresenter = new NotificationPresenter(activity);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean handleEvent(RemoteEvent event) {
        boolean result;

        // Returning false without an activity lets a lower-priority handler take the event.
        if (activity == null) {
            result = false;
        } else {
            if (event.getNotificationTemplate() == null) {
                // An event without a template is handed to the preprocessor, which calls back with
                // a ready notification. Showing happens in that callback, not here.
                NotificationRemoteEventPreprocessor notificationRemoteEventPreprocessor = new NotificationRemoteEventPreprocessor(event, new NotificationProducer.NotificationReadyListener() {
                    @Override
                    public void onNotificationReady(RemoteEvent notification) {
                        NotificationHelper.this.showNotification(notification);
                    }
                });
                notificationRemoteEventPreprocessor.process(activity);
            } else {
                showNotification(event);
            }

            // The event counts as handled even if the filter later suppresses it, so later
            // handlers never see it.
            result = true;
        }

        return result;
    }

    @Override
    public boolean handleEvent(LocalEvent event) {
        boolean result;

        if (event.getType() == LocalEvent.Type.NOTIFICATION_CLICKED) {
            // Missing properties default to empty strings, so the checks below treat absent and
            // empty values alike.
            String conversationId = PropertyUtils.asString(event.getProperty("conversation_id"), "");
            String yublId = PropertyUtils.asString(event.getProperty("yubl_id"), "");
            String userId = PropertyUtils.asString(event.getProperty("user_id"), "");

            // The conversation id "public" means the public feed. With no yubl id it opens the
            // home screen on page 1; otherwise it opens the single post through a deep-link URI
            // built from the user id and yubl id.
            if ("public".equals(conversationId)) {
                Intent intent;
                if (TextUtils.isEmpty(yublId)) {
                    intent = new Intent(activity, HomeActivity.class);
                    intent.putExtra("page", 1);
                    activity.startActivity(intent);
                } else {
                    intent = new Intent(activity, PostActivity.class);
                    intent.setData(DeepLinkUtils.createPostActivityUri(userId, yublId));
                    activity.startActivity(intent);
                }
            } else if (!TextUtils.isEmpty(conversationId)) {
                Intent intent = IntentUtils.newConversationIntent(activity, conversationId, yublId);
                activity.startActivity(intent);
            } else if (!TextUtils.isEmpty(userId)) {
                Intent intent = new Intent(activity, ProfileActivity.class);
                intent.putExtra("user_id", userId);
                activity.startActivity(intent);
            }

            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public void show(BackgroundType type, String message) {
        // Simple notifications default to auto-dismiss with no tap listener.
        show(type, message, true, null);
    }

    public void show(BackgroundType type, @StringRes int stringRes) {
        // Resolves the string resource through the activity, so the activity must be non-null
        // here.
        show(type, activity.getString(stringRes));
    }

    public void show(BackgroundType type, String message, boolean autoDismiss, @Nullable NotificationClickedListener listener) {
        // Null messages are dropped without any log.
        if (enabled && (message != null)) {
            boolean showNotification = areNotificationsOn();
            if (showNotification) {
                RemoteEvent inAppNotification = new RemoteEvent();
                inAppNotification.setBackgroundType(type);
                inAppNotification.setContent(message);
                inAppNotification.setAutoDismiss(autoDismiss);

                notificationPresenter.showSimpleNotification(inAppNotification, listener);
            }
        }
    }

    public void removeNotificationView(String tag) {
        notificationPresenter.removeNotificationView(tag);
    }

    private void showNotification(RemoteEvent notification) {
        NotificationTemplate notificationTemplate = notification.getNotificationTemplate();
        if (notificationTemplate != null) {
            boolean showNotification = false;

            Conversation conversation = notification.getConversation();
            // A muted conversation suppresses the notification; an event without a conversation
            // counts as not muted.
            if (conversation == null || !conversation.isMuted()) {
                showNotification = areNotificationsOn();
                if (showNotification) {
                    String yublId = notification.getYublId();
                    String typeId = notification.getType();
                    User user = notification.getUser();
                    String minFrequencyRule = notificationTemplate.getMinFrequencyRule();
                    int minFrequencyTime = notificationTemplate.getMinFrequencyTime();

                    // The filter runs last because it records the notification for rate limiting;
                    // running it earlier would count notifications that other checks then drop.
                    showNotification = NotificationFilter.canShowNotification(notification.getNotificationSetting(),
                            typeId, user != null ? user.getId() : null, yublId, minFrequencyRule, minFrequencyTime);
                }
            }

            if (showNotification) {
                notificationPresenter.showRichNotification(notification);
            }
        }
    }

    private boolean areNotificationsOn() {
        return true;
    }
}

/*
 * Receives GCM messages and either forwards the resulting event to the running app or posts a
 * system notification that deep-links into it. onMessageReceived drops messages when nobody is
 * logged in, when the id is empty, or when the id is a silent action. It then parses the "data"
 * JSON array into strings and hands the id and strings to NotificationProducer. When the
 * producer's listener fires, it updates the conversation's viewed state for new-yubl ids and skips
 * muted conversations. It then either notifies the model on a wildcard event URI or builds a
 * PendingIntent and displays a notification. isAppRunning and the icon ids are static, set from
 * outside and shared by all instances.
 */
package com.dorvania.model.internal.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.dorvania.model.Conversation;
import com.dorvania.model.Model;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.User;
import com.dorvania.model.internal.InternalUriBuilder;
import com.dorvania.model.internal.notifications.NotificationProducer;
import com.dorvania.model.toolbox.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class YublGcmListenerService extends GcmListenerService {
    private static final String EXTRA_CONVERSATION_ID = "conversation_id";
    private static final String EXTRA_YUBL_ID = "yubl_id";
    private static final String EXTRA_USER_ID = "user_id";

    private static final String CONVERSATION_PRIVATE_URI = "yubl://yubl.content.private";
    private static final String CONVERSATION_PUBLIC_URI = "yubl://yubl.content.home";
    private static final String USER_PROFILE_URI = "yubl://yubl.profile";

    private static final String BUNDLE_KEY_DATA = "data";
    private static final String BUNDLE_KEY_ID = "id";

    private static final String ACTION_VOTE = "ACTION_VOTE";
    private static final String ACTION_PIN = "ACTION_PIN";
    private static final String ACTION_SHARED = "ACTION_SHARED";
    private static final String ACTION_COUNT = "ACTION_COUNT";
    private static final String ACTION_WHEREABOUTS = "ACTION_WHEREABOUTS";

    private static final String TAG = YublGcmListenerService.class.getSimpleName();

    /**
     * Chooses between in-app delivery and a system notification, and also decides whether
     * ACTION_SHARED is dropped.
     */
    private static boolean isAppRunning;

    public static void setIsAppRunning(boolean isAppRunning) {
        YublGcmListenerService.isAppRunning = isAppRunning;
    }

    /**
     * Zero means no icon was set; displayNotification then leaves that icon out.
     */
    private static int smallIconResId;
    private static int largeIconResId;

    public static void setNotificationIcons(@DrawableRes int smallIcon, @DrawableRes int largeIcon) {
        smallIconResId = smallIcon;
        largeIconResId = largeIcon;
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        Log.d(TAG, "onMessageReceived() called with: " + "from = [" + from + "], data = [" + data + "]");
        Log.d(TAG, "data ID: " + data.getString(BUNDLE_KEY_ID));
        Log.d(TAG, "data payload: " + data.get(BUNDLE_KEY_DATA));

        if (!Model.account().isLoggedIn()) {
            return;
        }

        final String payloadId = data.getString(BUNDLE_KEY_ID);

        if (TextUtils.isEmpty(payloadId)) {
            Log.e(TAG, "Message with no ID provided.");
            return;
        }

        // Stays null when the bundle has no "data" entry or the JSON cannot be parsed; the
        // producer then receives null.
        List<String> payloadData = null;
        String payloadDataStr = (String)data.get(BUNDLE_KEY_DATA);
        if (payloadDataStr != null) {
            try {
                // A payload of ["c1","y2"] becomes the list c1, y2 in the same order.
                JSONArray payloadDataJson = new JSONArray(payloadDataStr);
                payloadData = new ArrayList<>(payloadDataJson.length());
                for (int i = 0; i < payloadDataJson.length(); i++)
                    payloadData.add(payloadDataJson.getString(i));

            } catch (JSONException e) {
                // If the array constructor fails, payloadData stays null; if a later element
                // fails, the list keeps the elements read so far.
                e.printStackTrace();
            }
        }

        // These actions produce no notification; shared events only notify when the app is not running
        if (ACTION_VOTE.equals(payloadId) || ACTION_COUNT.equals(payloadId) ||
                ACTION_PIN.equals(payloadId) || ACTION_WHEREABOUTS.equals(payloadId) ||
                (ACTION_SHARED.equals(payloadId) && isAppRunning))
            return;

        NotificationProducer producer = new NotificationProducer(this, payloadId, payloadData,
                new NotificationProducer.NotificationReadyListener() {
                    @Override
                    public void onNotificationReady(RemoteEvent notification) {
                        Conversation conversation = notification.getConversation();
                        User user = notification.getUser();
                        // This runs before the muted check, so muted conversations are still
                        // updated even though no notification follows.
                        if (conversation != null && (NotificationUtils.isNewYublNotification(payloadId)))
                            Model.config().dal().markViewed(conversation, false);

                        if (conversation != null && conversation.isMuted())
                            return;

                        if (isAppRunning) {
                            // The "*" event URI lets any in-app listener on the wildcard receive
                            // the event instead of a system notification.
                            Uri uriAllEvents = InternalUriBuilder.fromEvent("*");
                            Model.notify(uriAllEvents, notification);

                        } else {
                            String yublId = notification.getYublId();
                            PendingIntent pendingIntent = createPendingIntent(conversation, user, yublId);
                            // Null when there is neither a conversation with a yubl id nor a user,
                            // and nothing is shown in that case.
                            if (pendingIntent != null)
                                displayNotification(notification.getTitle(), notification.getContent(), pendingIntent);
                        }
                    }
                });

        producer.produce();
    }

    private PendingIntent createPendingIntent(Conversation conversation, User user, String yublId) {
        Intent resultIntent = null;

        if (conversation != null && yublId != null) {
            if (user != null && "public".equals(conversation.getId())) {
                resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("yubl://web.yubl.me/" + user.getUsername() + "/" + yublId));

            } else {
                // "explore", and "public" when the user is null, both go to the home content URI.
                // Every other conversation id goes to the private one.
                boolean isPublic = "public".equals(conversation.getId()) || "explore".equals(conversation.getId());
                Uri uri = isPublic ? Uri.parse(CONVERSATION_PUBLIC_URI) : Uri.parse(CONVERSATION_PRIVATE_URI);
                resultIntent = new Intent(Intent.ACTION_VIEW, uri);
                resultIntent.putExtra(EXTRA_CONVERSATION_ID, conversation.getId());
                resultIntent.putExtra(EXTRA_YUBL_ID, yublId);
            }
        } else if(user != null) {
            Uri uri = Uri.parse(USER_PROFILE_URI);
            resultIntent = new Intent(Intent.ACTION_VIEW, uri);
            resultIntent.putExtra(EXTRA_USER_ID, user.getId());
        }

        PendingIntent pendingIntent = null;
        if (resultIntent != null) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(resultIntent);
            // Every PendingIntent uses request code 0. For intents that differ only in extras,
            // FLAG_UPDATE_CURRENT rewrites the extras of the existing one rather than creating
            // another.
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }

    private void displayNotification(String title, String message, PendingIntent pendingIntent) {
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND);

        // When setNotificationIcons was never called, both ids are zero and no icon is set here.
        if (smallIconResId != 0)
            builder.setSmallIcon(smallIconResId);

        if (largeIconResId != 0)
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIconResId));


        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new notification replaces the one shown before, so at most one
        // is visible from this service.
        notificationManager.notify(0, notification);
    }
}

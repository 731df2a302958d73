/*
 * Turns an incoming remote event into notification requests. process logs the event and picks a
 * handler from the event type. Each handler builds a list of strings from the event and hands it,
 * with an action name and the ready listener, to a NotificationProducer. The radio handler first
 * loads the yubl asynchronously and counts the options in the matching radio group, then picks the
 * action from that count. Event types with no case produce nothing.
 */
package com.dorvania.app.notifications;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Element;
import com.dorvania.model.Elements;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Subscriber;
import com.dorvania.model.Yubl;
import com.dorvania.model.internal.notifications.NotificationProducer;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance handles the single event it was built with, so call process once per event.
 */
public class NotificationRemoteEventPreprocessor {
    private static final String TAG = NotificationRemoteEventPreprocessor.class.getSimpleName();

    private static final String ACTION_PIN = "ACTION_PIN";
    private static final String ACTION_WHEREABOUTS = "ACTION_WHEREABOUTS";
    private static final String ACTION_COUNT = "ACTION_COUNT";
    private static final String ACTION_VOTE = "ACTION_VOTE";
    private static final String ACTION_SHARED = "ACTION_SHARED";

    /**
     * A compile-time true, so process always writes every event field to the verbose log before
     * dispatching.
     */
    private static final boolean LOGGING = true;

    /**
     * Set once in the constructor and read by every prepare method; readyListener is passed
     * unchanged to every NotificationProducer created here.
     */
    private RemoteEvent event;
    private NotificationProducer.NotificationReadyListener readyListener;

    public NotificationRemoteEventPreprocessor(
            RemoteEvent event,
            NotificationProducer.NotificationReadyListener readyListener) {

        this.readyListener = readyListener;
        this.event = event;
    }

    /**
     * The context passed here is kept by the producers, including the one created later inside the
     * asynchronous yubl callback.
     */
    public void process(Context context) {
        if (LOGGING) {
            Log.v(TAG, "Received a RemoteEvent:");
            Log.v(TAG, "getType " + event.getType());
            Log.v(TAG, "getConversationId " + event.getConversationId());
            Log.v(TAG, "getCreatorId " + event.getCreatorId());
            Log.v(TAG, "getUserId " + event.getUserId());
            Log.v(TAG, "getAddedBy " + event.getAddedBy());
            Log.v(TAG, "getElementId " + event.getElementId());
        }

        // The switch has no default branch, so a type without a case below is dropped without any
        // notification.
        RemoteEvent.Type type = RemoteEvent.Type.from(event.getType());

        switch (type) {
            case NEW_RADIO_INTERACTION:
                prepareDataForNewRadioInteraction(context);
                break;
            case LOCATION_SIMPLE_NEW_USER:
                prepareDataForLocationSimpleNewInteraction(context);
                break;
            case LOCATION_MULTIPLE_NEW_INTERACTION:
                prepareDataForLocationMultipleNewInteraction(context);
                break;
            case SHARE_YUBL:
                prepareDataForShareYublInteraction(context);
                break;
        }
    }

    /**
     * Unlike the other handlers, this one does not produce directly: it defers to
     * produceNotification, which must first load the yubl to choose between the count and vote
     * actions.
     */
    private void prepareDataForNewRadioInteraction(Context context) {
        // Slots in fixed order: user id, conversation id, creator id, yubl id, then the thumbnail
        // URL, which may be null.
        List<String> data = new ArrayList<>(5);
        data.add(event.getUserId());
        data.add(event.getConversationId());
        data.add(event.getCreatorId());
        data.add(event.getYublId());
        data.add(getThumbUrl(event.getYubl()));

        // The event's element id identifies the radio group; ACTION_COUNT is used when the group
        // has one option and ACTION_VOTE when it has more.
        produceNotification(context, data, event.getElementId(), ACTION_COUNT, ACTION_VOTE);
    }

    private void prepareDataForLocationSimpleNewInteraction(Context context) {
        List<String> data = new ArrayList<>(5);
        data.add(event.getUserId());
        data.add(event.getConversationId());
        data.add(event.getCreatorId());
        data.add(event.getYublId());
        data.add(getThumbUrl(event.getYubl()));

        new NotificationProducer(context, ACTION_PIN, data, readyListener).produce();
    }

    private void prepareDataForLocationMultipleNewInteraction(Context context) {
        List<String> data = new ArrayList<>(5);
        data.add(event.getUserId());
        data.add(event.getConversationId());
        data.add(event.getCreatorId());
        data.add(event.getYublId());
        data.add(getThumbUrl(event.getYubl()));

        new NotificationProducer(context, ACTION_WHEREABOUTS, data, readyListener).produce();
    }

    /**
     * This list has no creator id, so it holds four entries and the yubl id and thumbnail URL sit
     * one slot earlier than in the other three handlers.
     */
    private void prepareDataForShareYublInteraction(Context context) {
        List<String> data = new ArrayList<>(4);
        data.add(event.getUserId());
        data.add(event.getConversationId());
        data.add(event.getYublId());
        data.add(getThumbUrl(event.getYubl()));

        new NotificationProducer(context, ACTION_SHARED, data, readyListener).produce();
    }

    /**
     * Returns a URL only when a yubl is present and its type is exactly "yubl"; any other type, or
     * no yubl, gives null.
     */
    private String getThumbUrl(Yubl yubl) {
        String thumbUrl = null;

        if (yubl != null && "yubl".equals(yubl.getType())) {
            thumbUrl = event.getYubl().getThumbUrl();
        }

        return thumbUrl;
    }

    /**
     * The list and action names are captured by the subscriber, so the notification is created
     * only when the yubl arrives, possibly after process has returned.
     */
    private void produceNotification(final Context context, final List<String> data,
                                     final String radioId, final String option1, final String option2) {

        Subscriber<Yubl> yublDataSubscriber = new CallbackSubscriber<Yubl>() {
            @Override
            public void onUpdate(Uri uri, Yubl yubl) {
                // Example: a group with 3 options gives 3, so option2 is used; 1 gives option1; 0,
                // when the group or its list is missing, produces no notification at all.
                int radioGroupElementCount = countElementsForRadioGroup(yubl, radioId);

                if (radioGroupElementCount == 1) {
                    new NotificationProducer(context, option1, data, readyListener).produce();
                } else if (radioGroupElementCount > 1) {
                    new NotificationProducer(context, option2, data, readyListener).produce();
                }
            }
        };

        // The yubl is looked up by the event's conversation id and yubl id, and the result is
        // delivered to onUpdate.
        Model.yubls().getYubl(event.getConversationId(), event.getYublId(), yublDataSubscriber);
    }

    /**
     * Scans the yubl's elements for the first radioGroup element whose id equals radioId. It
     * returns the size of the "elements" list under that element's "extras" property, or 0 when
     * there is no match or no list.
     */
    private int countElementsForRadioGroup(Yubl yubl, String radioId) {
        int radioGroupElementsSize = 0;
        Elements yublElements = yubl.elements();

        for (Element element : yublElements) {
            if ("radioGroup".equals(element.getType())) {
                if (element.getId().equals(radioId)) {
                    Property props = element.properties().get("extras");

                    // A matching element without extras does not end the search, so a later
                    // element with the same id can still supply the count.
                    if (props == null) {
                        continue;
                    }

                    // A missing "elements" entry counts as 0 options rather than failing.
                    List<Property> radioGroupElements = props.asMap().get("elements") != null
                            ? props.asMap().get("elements").asList()
                            : null;

                    radioGroupElementsSize = radioGroupElements != null ? radioGroupElements.size() : 0;
                    // The first matching group that has extras decides the result, and later
                    // elements are not examined.
                    break;
                }
            }
        }

        return radioGroupElementsSize;
    }
}

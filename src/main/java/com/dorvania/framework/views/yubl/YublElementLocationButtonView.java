/*
 * A location button drawn as a sticker opens a map when tapped and shows a notification badge
 * counting check-ins or locations. Remote location events write their count into the element's
 * state metadata, switch the state to REMOTE and reapply the wrapper, whose posted work redraws
 * the sticker and refreshes the badge. Badge creation is posted and runs only while the view is
 * attached, and setElementWrapper does nothing until a YublView is set. setLocation stores a
 * picked location in the element properties, and getPostingErrorMessage blocks posting a simple
 * location button that has no location.
 */
package com.dorvania.framework.views.yubl;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.dorvania.app.location.UserLocation;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interaction.TouchData;
import com.dorvania.framework.interfaces.ElementWithNotifications;
import com.dorvania.framework.interfaces.INotificationBadgeListener;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.utils.BadgeManager;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.framework.views.YublView;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Yubl;
import com.dorvania.model.assets.Asset;
import com.dorvania.model.assets.Event;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YublElementLocationButtonView extends YublElementStickerView implements ElementWithNotifications {
    private final String TAG = YublElementLocationButtonView.class.getSimpleName();
    /**
     * True between attach and detach; posted badge work checks it so that no badge is created for
     * a detached view.
     */
    private boolean viewIsAttached;
    private final BadgeManager badgeManager = new BadgeManager();

    /**
     * On a badge tap, sends a tap event to the conversation shown in the YublView, with the
     * conversation object under cow and an open_map touch under touch; nothing is sent when the
     * wrapper has no yubl.
     */
    private final INotificationBadgeListener badgeDefaultListener = new INotificationBadgeListener()
    {
        @Override
        public void onBadgeClick() {
            Yubl yubl = wrapper.getYubl();
            if (yubl != null) {
                String conversationId = yublView.getConversationId();
                TouchData touch = new TouchData(YublElementLocationButtonView.this, "open_map");
                Uri conversationUri = Model.conversations().getUriForConversation(conversationId);
                Map<String, Property> data = new HashMap<>(2);
                data.put("cow", new Property(wrapper));
                data.put("touch", new Property(touch));
                Model.notifyEvent(conversationUri, "tap", data);
            }
        }
    };

    /**
     * Constructor
     *
     * @param context
     * @param wrapper
     *
     */
    public YublElementLocationButtonView(Context context, ConversationObjectWrapper wrapper)
    {
        super(context, wrapper);
    }

    @Override
    public void setElementWrapper(@NonNull final ElementWrapper elementWrapper)
    {
        // Returns before storing or subscribing when no YublView is set, so setYublView must come
        // first.
        if (yublView == null) {
            return;
        }

        // Only a new id resets the state to DEFAULT and resubscribes; with the same id the current
        // state is kept, which lets handleRemoteEvent pass its own wrapper back in with the REMOTE
        // state intact.
        if (this.elementWrapper == null || !this.elementWrapper.getId().equals(elementWrapper.getId())) {
            Model.unsubscribe(elementSubscriber);
            this.elementWrapper = elementWrapper;
            this.elementWrapper.setState(Event.Type.DEFAULT);
            Model.elements().subscribeToElement(elementWrapper.getId(), elementSubscriber);
        }

        // The posted work applies the element's transform, runs the asset action for the current
        // state, and refreshes the badge except while editing. It then asks for a new layout and a
        // redraw.
        post(new Runnable() {
            @Override
            public void run() {
                YublUtils.applyTransform(YublElementLocationButtonView.this, elementWrapper.getElement());

                Asset asset = elementWrapper.getAsset();
                if (asset != null) {
                    YublUtils.doAction(YublElementLocationButtonView.this, asset, elementWrapper.getState());
                }

                if (!wrapper.isEditing()) {
                    setBadgeNotification();
                }
                requestLayout();
                invalidate();
            }
        });
    }

    @Override
    public void setYublView(YublView view) {
        super.setYublView(view);
        // After the parent has passed the view down to the children, the badge manager is rebound
        // to the new YublView.
        badgeManager.setContextAndYublView(getContext(), yublView);
    }

    /**
     * Handle a tap event
     */
    @Override
    public TouchData handleTapEvent(float pX, float pY)
    {
        // A tap inside the sticker area yields an open_map touch for this view; a tap outside it
        // yields null.
        boolean inside = pointOnSticker(pX, pY);
        return !inside ? null : new TouchData(this, "open_map");
    }

    @Override
    public void onFirstView() {
        // Intentionally does nothing.
    }

    // Returns an error message if a simple location button has no location set
    @Override
    public IYublElementView.Message getPostingErrorMessage() {
        // Null means posting may go ahead. Only a simpleLocationButton is checked: when its extras
        // map gives no location, the composer error title and message are returned.
        IYublElementView.Message message = null;
        Element element = elementWrapper.getElement();
        if ("simpleLocationButton".equals(element.getType())) {
            double[] location = PropertyUtils.getLocationFromMap(element.properties(), "extras");
            if (location == null) {
                message = new IYublElementView.Message();
                Resources res = getResources();
                message.title = res.getString(R.string.composer_error_title);
                message.message = res.getString(R.string.composer_error_message);
            }
        }
        return message;
    }

    @Override
    public void reset()
    {
        // After the sticker reset, any badge shown for this view is removed as well.
        super.reset();
        badgeManager.removeBadges();
    }

    /**
     * Set the element location
     *
     * @param userLocation
     */
    public void setLocation(UserLocation userLocation, String name, String address)
    {
        // A null location changes nothing. The locations list is replaced by a one-item list
        // rather than appended to, and latitude and longitude go into the extras map that
        // getPostingErrorMessage checks.
        if (userLocation != null) {
            LatLng latLng = userLocation.getLatLng();

            double lat = latLng.latitude;
            double lng = latLng.longitude;

            Map<String, Property> elementProperties = elementWrapper.getElement().properties();

            List<Property> locationList = new ArrayList<>();
            locationList.add(new Property(userLocation));
            PropertyUtils.setOrUpdate(elementProperties, "locations", locationList);

            Map<String, Property> sourceExtras =
                    PropertyUtils.getOrCreate(elementProperties, "extras", 4);
            PropertyUtils.setOrUpdate(sourceExtras, "latitude", lat);
            PropertyUtils.setOrUpdate(sourceExtras, "longitude", lng);

            // Name and address are written only as a pair; if either is null, any earlier values
            // stay.
            if (name != null && address != null) {
                PropertyUtils.setOrUpdate(sourceExtras, "name", name);
                PropertyUtils.setOrUpdate(sourceExtras, "address", address);
            }
        }
    }

    /*****************************************************************
     * LOCATION NOTIFICATION BADGES
     *****************************************************************/
    @Override
    public boolean handleRemoteEvent(@NonNull RemoteEvent event) {
        RemoteEvent.Type type = RemoteEvent.Type.from(event.getType());

        boolean handled = true;
        // The four location types share one branch; any other type returns false.
        switch (type) {
            // Simple
            case LOCATION_SIMPLE_NEW_USER:
            case LOCATION_SIMPLE_DELETE_USER:

                // Multiple
            case LOCATION_MULTIPLE_NEW_INTERACTION:
            case LOCATION_MULTIPLE_DELETE_INTERACTION:
                Map<String, Property> stateData = elementWrapper.getStateData().properties();
                Map<String, Property> metadata = PropertyUtils.getOrCreate(stateData, "metadata", 5);
                // Multiple-location events store their count under metadata.locations and simple
                // ones under metadata.checkins. For example, LOCATION_MULTIPLE_NEW_INTERACTION
                // with count 3 sets locations.count to 3, which the badge shows when the check-ins
                // count is 0.
                boolean multiple = type == RemoteEvent.Type.LOCATION_MULTIPLE_NEW_INTERACTION || type == RemoteEvent.Type.LOCATION_MULTIPLE_DELETE_INTERACTION;
                Map<String, Property> checkinMetadata = PropertyUtils.getOrCreate(metadata, multiple ? "locations" : "checkins", 1);
                PropertyUtils.setOrUpdate(checkinMetadata, "count", event.getCount());

                Log.d(TAG, "" + type.toString() + " " + event.getCount() );
                elementWrapper.setState(Event.Type.REMOTE);

                // The same wrapper goes back through setElementWrapper, so its id matches, the
                // REMOTE state is kept, and the posted redraw and badge refresh run.
                setElementWrapper(elementWrapper);

                Map<String, Property> data = new HashMap<>(1);
                data.put("user_id", new Property(event.getUserId()));
                // The event's user id is handed on to the badge manager through showNotification.
                showNotification(data, true);

                yublView.getYublWrapper().getStatus();

                handled = true;
                break;
            default:
                handled = false;
        }

        return handled;
    }

    @Override
    public void showNotification(@NonNull Map<String, Property> notification, boolean networkAvailable) {
        // The badge refresh is posted when the count is non-zero, so setUserId below runs before
        // the badge is created.
        setBadgeNotification();
        Property prop = notification.get("user_id");
        if (prop != null) {
            String userId = prop.asString();
            badgeManager.setUserId(userId);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Badges are removed and the flag is cleared before the parent detaches, so badge work
        // still in the queue skips creation.
        badgeManager.removeBadges();
        viewIsAttached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Called before the flag is set, which works because badge creation is posted and reads
        // the flag only when it runs.
        setBadgeNotification();
        viewIsAttached = true;
    }

    /**
     * Sets or clears a notification badge depending on the check-in count in the state data of the element.
     */
    protected void setBadgeNotification()
    {
        // A zero count removes badges at once; otherwise creation is posted, and the badge manager
        // is rebound to the current context and YublView before the badge is created.
        final int checkinsCount = getCheckinsCount();
        if (checkinsCount == 0) {
            badgeManager.removeBadges();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (viewIsAttached) {
                        badgeManager.setContextAndYublView(getContext(), yublView);
                        badgeManager.createBadge(elementWrapper);
                        badgeManager.initBadge(badgeDefaultListener, checkinsCount);
                    }
                }
            });
        }
    }

    private int getCheckinsCount() {
        int checkinsCount;
        // With no wrapper the count is 0, and count entries that are missing read as 0 through the
        // default passed to asInt.
        if (elementWrapper == null) {
            checkinsCount = 0;
        } else {
            Map<String, Property> stateData = elementWrapper.getStateData().properties();
            Map<String, Property> metadata = PropertyUtils.getOrCreate(stateData, "metadata", 1);

            Map<String, Property> checkinMetadata = PropertyUtils.getOrCreate(metadata, "checkins", 1);
            checkinsCount = PropertyUtils.asInt(checkinMetadata.get("count"), 0);
            // Without check-ins, fall back to the locations count.
            if (checkinsCount == 0) {
                Map<String, Property> locationMetadata = PropertyUtils.getOrCreate(metadata, "locations", 1);
                checkinsCount = PropertyUtils.asInt(locationMetadata.get("count"), 0);
            }
        }
        return checkinsCount;
    }
}

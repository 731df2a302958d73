/*
 * Carries one server event, or the notification built from it, as a mutable set of fields filled
 * through setters after construction. The raw type string is fixed by the constructor, has no
 * setter and is returned unchanged by getType. Unset fields stay null, 0 or false, except
 * autoDismiss, which starts true. TapDestinationDescriptor is a fixed pair of a tap destination
 * and its property data, stored on the event through setTapDestinationDescriptor.
 */
package com.dorvania.model;

import com.dorvania.model.internal.notifications.BackgroundType;
import com.dorvania.model.internal.notifications.NotificationTemplate;

import java.util.List;
import java.util.Map;

/**
 * An event sent by the server, such as "yubl/new", or a notification built from one. The type is
 * kept as the string received; Type.from maps it to a constant.
 */
public class RemoteEvent {

    /**
     * Each constant keeps the exact string it matches. UNKNOWN keeps null, and since from never
     * compares a null input and String.equals(null) is false, the loop never finds UNKNOWN; it is
     * reached only as the fallback.
     */
    public enum Type {
        NEW_YUBL( "yubl/new" ),
        DELETE_YUBL( "yubl/delete" ),
        UNDELETE_YUBL( "yubl/undelete" ),
        SHARE_YUBL( "yubl/share" ),
        NEW_CONVERSATION( "conversation/new" ),
        SHARE_CONVERSATION( "conversation/share" ),
        LEAVE_CONVERSATION( "conversation/leave" ),
        UPDATE_CONVERSATION( "conversation/update" ),
        ADD_CONVERSATION( "conversation/add" ),
        STICKER_INTERACTION( "element/sticker/interact" ),
        LOCATION_SIMPLE_NEW_USER( "element/location_simple/new" ),
        LOCATION_SIMPLE_DELETE_USER( "element/location_simple/delete" ),
        LOCATION_MULTIPLE_NEW_INTERACTION( "element/location_multiple/new" ),
        LOCATION_MULTIPLE_DELETE_INTERACTION( "element/location_multiple/delete" ),
        NEW_RADIO_INTERACTION( "element/radio/new" ),
        DELETE_RADIO_INTERACTION( "element/radio/delete" ),
        NEW_FOLLOWER( "user/followers/new" ),
        FOLLOW_REQUEST( "user/followers/request" ),
        FOLLOW_APPROVE( "user/followers/approve" ),
        LOGOUT( "user/logout" ),
        GENERIC_USER( "user/generic" ),
        UNKNOWN( null );

        /**
         * The matched string, assigned only in the constructor; null only for UNKNOWN.
         */
        private String type;

        Type( String type )
        {
            this.type = type;
        }

        /**
         * Exact, case-sensitive match. A null or unknown string yields UNKNOWN, never null.
         */
        public static Type from( String type )
        {
            // The null check comes first because calling equals on a null input would throw a
            // NullPointerException.
            if ( type != null )
            {
                // Constants are tried in declaration order and the first equal string is returned;
                // all their strings differ, so at most one can match. For example
                // "conversation/leave" is compared against seven constants, the last of which is
                // LEAVE_CONVERSATION.
                for ( Type value : values() )
                {
                    if ( type.equals( value.type ) )
                    {
                        return value;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Where a tap on a notification leads, with the parameters the destination needs.
     */
    public static class TapDestinationDescriptor {
        private final NotificationTemplate.TapDestination tapDestination;
        /**
         * The map is stored as passed, without copying, so later changes by its owner show through
         * getData.
         */
        private final Map<String, Property> data;

        public TapDestinationDescriptor(NotificationTemplate.TapDestination tapDestination, Map<String, Property> data) {
            this.tapDestination = tapDestination;
            this.data = data;
        }

        public Map<String, Property> getData() {
            return data;
        }
    }

    /**
     * Set only by the one-argument constructor and never afterwards; the no-argument constructor
     * leaves it null, which getType returns as is and Type.from maps to UNKNOWN.
     */
    private String type;

    // event metadata
    private String conversationId;
    private String yublId;
    private String elementId;
    private String creatorId;
    private String userId;
    private String parentId;
    private boolean hasCall;
    private String addedBy;
    /**
     * Stays 0 until setCount is called.
     */
    private int count;
    private String optionId;
    /**
     * Held as the list passed to setUsers, without copying.
     */
    private List<String> users;
    private Yubl yubl;

    // notification content
    private String title;
    private String content;
    private String thumbUrl;
    private User user;
    private Conversation conversation;
    private TapDestinationDescriptor tapDestinationDescriptor;
    private NotificationTemplate notificationTemplate;
    private String notificationSetting;
    /**
     * Null until setBackgroundType is called; nothing here derives it from the template.
     */
    private BackgroundType backgroundType;
    /**
     * True unless set otherwise, so notifications built from a template are dismissed after a
     * while like the in-app ones.
     */
    private boolean autoDismiss = true;

    /**
     * For in-app notifications, which have no type.
     */
    public RemoteEvent() {
    }

    /**
     * Stores the string as received, known or not; an unrecognised type is kept as it came rather
     * than rejected, so getType can still report it.
     */
    public RemoteEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getYublId() {
        return yublId;
    }

    public void setYublId(String yublId) {
        this.yublId = yublId;
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setHasCall(boolean hasCall) {
        this.hasCall = hasCall;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The id of the chosen child element, such as a radio option */
    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    /** The ids of the users the event is about; null when the event listed none. */
    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public Yubl getYubl() {
        return yubl;
    }

    public void setYubl(Yubl yubl) {
        this.yubl = yubl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public TapDestinationDescriptor getTapDestinationDescriptor() {
        return tapDestinationDescriptor;
    }

    public void setTapDestinationDescriptor(TapDestinationDescriptor tapDestinationDescriptor) {
        this.tapDestinationDescriptor = tapDestinationDescriptor;
    }

    /** The template this notification was built from; null for events not yet turned into one. */
    public NotificationTemplate getNotificationTemplate() {
        return notificationTemplate;
    }

    /**
     * Only stores the template; title, content and the other notification fields are not filled
     * from it here and must be set separately.
     */
    public void setNotificationTemplate(NotificationTemplate notificationTemplate) {
        this.notificationTemplate = notificationTemplate;
    }

    public String getNotificationSetting() {
        return notificationSetting;
    }

    public void setNotificationSetting(String notificationSetting) {
        this.notificationSetting = notificationSetting;
    }

    public BackgroundType getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(BackgroundType backgroundType) {
        this.backgroundType = backgroundType;
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }
}

/*
 * Holds the string constants that MixPanelAnalytics statically imports: the event names it tracks,
 * the property keys it sets on events and People profiles, and the values it stores under them.
 * These strings are what Mixpanel records. Changing one starts a new event or property there and
 * splits its history from the old name. Several names serve twice, once as an event and once as a
 * People counter or property key.
 */
package com.dorvania.app.analytics;

/**
 * Package-private, so only classes in this analytics package can use the names.
 */
class OldEvents {

    // Events
    static final String INTRO_SCREEN = "Onboarding1 : Intro #1 Screen";
    static final String LANDING_SCREEN = "Onboarding2 : Landing Screen";
    static final String CREATE_ACCOUNT_SCREEN = "Onboarding3 : Create Account Screen";
    static final String ACTIVATE_ACCOUNT_SCREEN = "Onboarding4 : Activate Account Screen";
    static final String VERIFY_ACCOUNT_SCREEN = "Onboarding5 - Verify Account Screen";
    static final String ADD_FRIEND_SCREEN = "Onboarding6 - Add Friend Screen";
    static final String FRIENDS_ADDED = "Friends Added";
    static final String UPLOAD_PICTURE_SCREEN = "Onboarding7 - Upload Picture Screen";
    static final String PHOTO_UPLOADED = "Picture Uploaded";
    static final String SIGNUP_COMPLETED = "Onboarding8 - Signup Completed";
    static final String USER_LOGIN = "User Logged In";
    static final String PUBLIC_FEED = "Public Feed";
    static final String PRIVATE_CHAT = "Chat";
    static final String EXPLORE_FEED = "Explore Feed";
    static final String FIND_FRIENDS_SCREEN = "Find Friend";
    /**
     * Also the People counter key that yublPosted increments.
     */
    static final String YUBL_POSTED = "Yubl Posted";
    static final String YUBL_DELETED = "Yubl Deleted";
    static final String YUBL_REPORTED = "Yubl Reported";
    static final String INTERACTION_SENT = "Interaction Sent";
    static final String INTERACTIONS_POSTED = "Interactions Posted";
    /**
     * Also used as the People counter key that yublStarred increments.
     */
    static final String STAR_SENT = "Star Sent";
    /**
     * Serves as both the event name and the property key holding the blocked user's name.
     * USER_UNFOLLOWED and USER_REPORTED are used the same way.
     */
    static final String USER_BLOCKED = "User Blocked";
    static final String USER_UNFOLLOWED = "User Unfollowed";
    static final String USER_REPORTED = "User Reported";
    static final String CONTENT_SHARED = "Content Shared";
    static final String ACCOUNT_DEACTIVATED = "Account Deactivated";
    static final String PROFILE_SCREEN = "Profile Screen";
    static final String ABOUT_SCREEN = "About Screen";
    static final String IN_APP_BROWSER_SCREEN = "In App Browser Screen";
    static final String WEB_LINK_OPENED_EXTERNALLY = "Web Link Opened Externally";
    static final String COMPOSER_OPENED = "Composer Opened";
    static final String COMPOSER_CANCELLED = "Composer Canceled";
    static final String USER_LOGOUT = "User Logout";
    static final String FEED_REFRESHED = "Feed Refreshed";
    static final String CIRCUIT_OPEN = "Circuit Open";
    static final String CIRCUIT_CLOSED = "Circuit Closed";
    static final String LOGOUT = "Logout";

    /**
     * Interface fields are implicitly public static final and are reached as Session.APP_OPEN and
     * so on. APP_CLOSE is timed from appOpen to appClose, and SESSIONS is a People counter.
     */
    interface Session {
        String APP_OPEN = "App Opened";
        String APP_CLOSE = "App Closed";
        String SESSIONS = "Sessions";
    }

    // Property names
    static final String INTERACTION_TYPE = "Interaction Type";
    static final String INTERACTION_ACTION = "Action";
    static final String INTERACTION_ID = "Interaction Id";
    static final String INTERACTION_SCOPE = "Interaction Scope";

    static final String NAME = "Name";
    /**
     * signupCompleted and openApp store PUBLIC or PRIVATE under this key.
     */
    static final String PROFILE_STATUS = "Profile Status";
    static final String CONTACT_BY_FOLLOWERS_ONLY = "Contact by Folllowers only";
    static final String NUMBER_OF_CONTACTS = "Number of Contacts";
    static final String YUBL_SCOPE = "Yubl Scope";
    static final String YUBL_ID = "Yubl Id";
    static final String FOLLOWERS = "Followers";
    static final String YUBLS = "Yubls";

    static final String PHOTO_ORIGIN = "Photo Origin";
    static final String UPLOADED_FROM = "Uploaded From";

    static final String FEED_TYPE = "Feed Type";
    static final String URL = "url";

    /**
     * These are stored values for the scope properties and profile status. Their text matches the
     * feed type strings that yublPosted and interactionPosted compare against.
     */
    static final String PUBLIC = "public";
    static final String PRIVATE = "private";
    static final String PUBLIC_PROFILE = "public";
    static final String PRIVATE_PROFILE = "private";

    /**
     * Takes COMPOSER_DIRECT_ACCESS or COMPOSER_CHAT_ACCESS. The latter has the same text as
     * PRIVATE_CHAT but is a property value, not an event.
     */
    static final String COMPOSER_ORIGIN = "Composer Origin";
    static final String COMPOSER_DIRECT_ACCESS = "Direct access";
    static final String COMPOSER_CHAT_ACCESS = "Chat";

    public static final String FOLLOWING = "Following";
}

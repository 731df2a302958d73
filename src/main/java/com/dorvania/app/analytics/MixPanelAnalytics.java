/*
 * Turns the app's analytics callbacks into Mixpanel calls. Most overridden callbacks do one of
 * three things: track a named event, possibly with a JSONObject of properties; start a Mixpanel
 * timer; or set and increment People profile properties. Event and property names come from the
 * static import of OldEvents. Screen and feed callbacks come in opened/closed pairs: the opened
 * call starts a timer under an event name, and the closed call tracks that same name, so Mixpanel
 * attaches the elapsed time. identify, alias and newDistinctUser keep the event stream and the
 * People profile on one id, and appOpen, logout, signup and login set it before tracking.
 */
package com.dorvania.app.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dorvania.app.utils.Logger;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import org.json.JSONException;
import org.json.JSONObject;

import static com.dorvania.app.analytics.OldEvents.*;

public class MixPanelAnalytics extends SimpleAnalytics implements AnalyticsBridge {
    private static final String TAG = "MixPanelAnalytics";

    /**
     * Used only to read the gcm_project_id string resource when push handling is set up.
     */
    private final Context context;
    private final MixpanelAPI mixpanel;
    /**
     * Taken once from the same MixpanelAPI in the constructor, so profile updates follow the
     * identity set through identify.
     */
    private final MixpanelAPI.People people;
    private final Logger logger;
    
    public MixPanelAnalytics(@NonNull Context context, @NonNull MixpanelAPI mixpanel,
                             @NonNull Logger logger) {
        this.context = context;
        this.mixpanel = mixpanel;
        this.logger = logger;
        this.people = mixpanel.getPeople();
    }

    @Override
    public void appOpen(@Nullable String username) {
        // A non-empty username aliases the current distinct id to that name. Null or "" takes the
        // other branch, which re-identifies with Mixpanel's current distinct id so the People
        // profile follows the anonymous id.
        if (!TextUtils.isEmpty(username)) {
            // user has signed in
            alias(username);
        } else {
            // user is signing in / creating account
            newDistinctUser();
        }

        trackEvent(Session.APP_OPEN);
        // Starting the APP_CLOSE timer right after APP_OPEN means the APP_CLOSE event tracked by
        // appClose carries the time since this call.
        timeEventStart(Session.APP_CLOSE);
    }

    @Override
    public void appClose() {
        trackEvent(Session.APP_CLOSE);
        // Flush sends queued events at once rather than on the periodic upload, so APP_CLOSE goes
        // out while the app is closing.
        mixpanel.flush();
    }

    @Override
    public void sessionTime() {

    }

    @Override
    public void logout() {
        // Logout is tracked before reset so it is attributed to the outgoing user. reset clears
        // the stored identity and creates a new distinct id, and newDistinctUser then points
        // People at that new id.
        trackEvent(USER_LOGOUT);
        mixpanel.reset();
        newDistinctUser();
    }

    @Override
    public void exceptionCaught(@NonNull Throwable throwable) {

    }

    @Override
    public void userBlocked(@NonNull String userName) {
        try {
            JSONObject props = new JSONObject();
            // The event name doubles as the property key, with the blocked user's name as value.
            // If put throws, the event is not tracked and only the error is logged.
            props.put(USER_BLOCKED, userName);
            trackEvent(USER_BLOCKED, props);
        } catch (JSONException e) {
            logger.error(TAG, "Unable to add properties to JSONObject", e);
        }
    }

    @Override
    public void userReported(@NonNull String userName) {
        try {
            JSONObject props = new JSONObject();
            props.put(USER_REPORTED, userName);
            trackEvent(USER_REPORTED, props);
        } catch (JSONException e) {
            logger.error(TAG, "Unable to add properties to JSONObject", e);
        }
    }

    @Override
    public void yublReported() {
        trackEvent(YUBL_REPORTED);
    }

    @Override
    public void introScreenDisplayed() {
        trackEvent(INTRO_SCREEN);
    }

    @Override
    public void landingScreenDisplayed() {
        trackEvent(LANDING_SCREEN);
    }

    @Override
    public void createAccountScreenDisplayed() {
        trackEvent(CREATE_ACCOUNT_SCREEN);
    }

    @Override
    public void activateAccountScreenDisplayed() {
        trackEvent(ACTIVATE_ACCOUNT_SCREEN);
    }

    @Override
    public void verifyAccountScreenDisplayed() {
        trackEvent(VERIFY_ACCOUNT_SCREEN);
    }

    @Override
    public void addFriendScreenDisplayed() {
        trackEvent(ADD_FRIEND_SCREEN);
    }

    @Override
    public void friendsAdded(int count) {
        try {
            JSONObject props = new JSONObject();
            // The count is stored as given, so 0 is recorded as a zero-contact event rather than
            // skipped.
            props.put(NUMBER_OF_CONTACTS, count);
            trackEvent(FRIENDS_ADDED, props);
        } catch (JSONException e) {
            logger.error(TAG, "Unable to add properties to JSONObject ", e);
        }
    }

    @Override
    public void uploadPictureScreenDisplayed() {
        trackEvent(UPLOAD_PICTURE_SCREEN);
    }

    @Override
    public void pictureUploadSuccessful(@NonNull String photoOrigin, @NonNull String uploadedFrom) {
        try {
            JSONObject props = new JSONObject();
            props.put(PHOTO_ORIGIN, photoOrigin);
            props.put(UPLOADED_FROM, uploadedFrom);
            trackEvent(PHOTO_UPLOADED, props);
        } catch (JSONException e) {
            // Failures here go straight to android.util.Log, not to the injected logger.
            Log.e(TAG, "Unable to add properties to JSONObject", e);
        }
    }

    @Override
    public void signupCompleted(@NonNull String userName, @NonNull String userId,
                                boolean isPrivateProfile) {
        // alias, not identify, ties the pre-signup anonymous id to the new username, so earlier
        // onboarding events join the new profile. The private flag drives both profile status
        // ("private" or "public") and the contact-by-followers-only flag.
        alias(userName);
        people.set(PROFILE_STATUS, isPrivateProfile ? PRIVATE : PUBLIC);
        people.set(CONTACT_BY_FOLLOWERS_ONLY, isPrivateProfile);
        trackEvent(SIGNUP_COMPLETED);
    }

    @Override
    public void userLoggedIn(@NonNull String userName) {
        // Login uses identify, so the username becomes the distinct id for both events and People.
        identify(userName);
        trackEvent(USER_LOGIN);
    }

    @Override
    public void publicOpened() {
        // Only publicClosed emits the PUBLIC_FEED event; this call just starts its timer. The
        // other opened/closed pairs below work the same way.
        timeEvent(PUBLIC_FEED);
    }

    @Override
    public void publicClosed() {
        trackEvent(PUBLIC_FEED);
    }

    @Override
    public void privateOpened() {
        timeEvent(PRIVATE_CHAT);
    }

    @Override
    public void privateClosed() {
        trackEvent(PRIVATE_CHAT);
    }

    @Override
    public void exploreOpened() {
        timeEvent(EXPLORE_FEED);
    }

    @Override
    public void exploreClosed() {
        trackEvent(EXPLORE_FEED);
    }

    @Override
    public void findFriendsOpened() {
        timeEvent(FIND_FRIENDS_SCREEN);
    }

    @Override
    public void findFriendsClosed() {
        trackEvent(FIND_FRIENDS_SCREEN);
    }

    @Override
    public void yublPostedFromConversation(@NonNull String conversationId, @NonNull String yublId) {
        // AnalyticsUtils maps the conversation id to a feed type string; scope and tracking are
        // then left to yublPosted.
        String feedType = AnalyticsUtils.getFeedType(conversationId);
        yublPosted(feedType, yublId);
    }

    @Override
    public void yublPosted(@NonNull String feedType, @NonNull String yublId) {
        try {
            // "public", "explore" and "post" give scope "public"; any other value, such as "chat",
            // gives "private". The comparison is case-sensitive, so "Public" counts as private,
            // and a null feedType would throw before the try can log anything.
            String scope = feedType.equals("public") || feedType.equals("explore") || feedType.equals("post") ?
                    "public" : "private";
            JSONObject props = new JSONObject();
            props.put(FEED_TYPE, feedType);
            props.put(YUBL_SCOPE, scope);
            props.put(YUBL_ID, yublId);
            trackEvent(YUBL_POSTED, props);
            // The People counter shares the event's name and grows by 1 per post. It is reached
            // only if every put succeeded.
            people.increment(YUBL_POSTED, 1);
        } catch (JSONException e) {
            logger.error(TAG, "Unable to add properties to JSONObject", e);
        }
    }

    @Override
    public void interactionPosted(@NonNull String type, @NonNull String action,
                                  @NonNull String feedType, @NonNull String interactionId,
                                  @NonNull String yublId) {
        try {
            JSONObject props = new JSONObject();
            props.put(INTERACTION_TYPE, type);
            props.put(INTERACTION_ACTION, action);
            // Here only "public" and "explore" map to PUBLIC, so "post" maps to PRIVATE, unlike
            // the scope rule in yublPosted.
            props.put(INTERACTION_SCOPE, feedType.equals("public") ||
                    feedType.equals("explore") ? OldEvents.PUBLIC : OldEvents.PRIVATE);
            props.put(OldEvents.FEED_TYPE, feedType);
            props.put(OldEvents.INTERACTION_ID, interactionId);
            props.put(OldEvents.YUBL_ID, yublId);
            trackEvent(INTERACTION_SENT, props);
            // The People counter uses INTERACTIONS_POSTED, a different name from the
            // INTERACTION_SENT event.
            people.increment(INTERACTIONS_POSTED, 1);
        } catch (JSONException e) {
            logger.error(TAG, "Unable to add properties to JSONObject", e);
        }
    }

    @Override
    public void yublStarred(@NonNull String yublId, @NonNull String feedType) {
        try {
            JSONObject props = new JSONObject();
            props.put(FEED_TYPE, feedType);
            props.put(YUBL_ID, yublId);
            trackEvent(STAR_SENT, props);
            // STAR_SENT names both the event and the People counter raised by 1 per star.
            people.increment(STAR_SENT, 1);
        } catch (JSONException e) {
            logger.error(TAG, "Unable to add properties to JSONObject", e);
        }
    }

    @Override
    public void userUnfollowed(@NonNull String userName) {
        try {
            JSONObject props = new JSONObject();
            props.put(USER_UNFOLLOWED, userName);
            trackEvent(USER_UNFOLLOWED, props);
        } catch (JSONException e) {
            logger.error(TAG, "Unable to add properties to JSONObject", e);
        }
    }

    @Override
    public void contentShared(@NonNull String yublId) {
        try {
            JSONObject props = new JSONObject();
            props.put(YUBL_ID, yublId);
            trackEvent(CONTENT_SHARED, props);
        } catch (JSONException e) {
            logger.error(TAG, "Unable to add properties to JSONObject", e);
        }
    }

    @Override
    public void accountDeactivated() {
        trackEvent(ACCOUNT_DEACTIVATED);
    }

    @Override
    public void profileScreenOpened() {
        timeEvent(PROFILE_SCREEN);
    }

    @Override
    public void profileScreenClosed() {
        // The properties object is empty; the event still gets the duration started by
        // profileScreenOpened.
        JSONObject props = new JSONObject();
        trackEvent(PROFILE_SCREEN, props);
    }

    @Override
    public void aboutScreenOpened() {
        timeEvent(ABOUT_SCREEN);
    }

    @Override
    public void aboutScreenClosed() {
        trackEvent(ABOUT_SCREEN);
    }

    @Override
    public void openInAppBrowser(@NonNull String url) {
        try {
            JSONObject props = new JSONObject();
            props.put(URL, url);
            trackEvent(IN_APP_BROWSER_SCREEN, props);
        } catch (JSONException e) {
            logger.error(TAG, "Unable to add properties to JSONObject", e);
        }
    }

    @Override
    public void openWebLinkExternally(@NonNull String url) {
        try {
            JSONObject props = new JSONObject();
            props.put(URL, url);
            trackEvent(WEB_LINK_OPENED_EXTERNALLY, props);
        } catch (JSONException e) {
            logger.error(TAG, "Unable to add properties to JSONObject", e);
        }
    }

    @Override
    public void yublDeleted(@NonNull String yublId) {
        try {
            JSONObject props = new JSONObject();
            props.put(YUBL_ID, yublId);
            trackEvent(YUBL_DELETED, props);
        } catch (JSONException e) {
            logger.error(TAG, "Unable to add properties to JSONObject", e);
        }
    }

    @Override
    public void composerOpened(boolean directAccess) {
        try {
            JSONObject props = new JSONObject();
            // directAccess true stores COMPOSER_DIRECT_ACCESS; false stores COMPOSER_CHAT_ACCESS.
            props.put(COMPOSER_ORIGIN, directAccess ?
                    COMPOSER_DIRECT_ACCESS :
                    COMPOSER_CHAT_ACCESS
            );
            trackEvent(COMPOSER_OPENED, props);
        } catch (JSONException e) {
            logger.error(TAG, "Unable to add properties to JSONObject", e);
        }
    }

    @Override
    public void composerClosed(boolean cancelled) {
        // Only a cancelled close is tracked; a close with cancelled false records nothing.
        if (cancelled) {
            trackEvent(COMPOSER_CANCELLED);
        }
    }

    @Override
    public void feedRefreshed(@NonNull String feedType, int noOfYubls) {
        try {
            JSONObject props = new JSONObject();
            props.put(FEED_TYPE, feedType);
            // For example, a refresh of "public" returning 20 items sends Feed Type "public" and
            // Yubls 20.
            props.put(YUBLS, noOfYubls);
            trackEvent(FEED_REFRESHED, props);
        } catch (JSONException e) {
            logger.error(TAG, "Unable to add properties to JSONObject", e);
        }
    }

    @Override
    public void circuitOpen() {
        trackEvent(CIRCUIT_OPEN);
    }

    @Override
    public void circuitClosed() {
        trackEvent(CIRCUIT_CLOSED);
    }

    @Override
    public void openApp(int following, int followers, boolean privateProfile,
                        @Nullable String username) {
        // Followers, following and profile status are overwritten with the latest values on each
        // call, while SESSIONS is incremented, so three calls leave it 3 higher.
        people.set(FOLLOWERS, followers);
        people.set(FOLLOWING, following);
        people.set(PROFILE_STATUS, privateProfile ? PRIVATE : PUBLIC);
        people.increment(Session.SESSIONS, 1);
    }

    @Override
    public void updateUser(@NonNull User user) {
    }

    @Override
    public void updateMixPanelPushHandling(@NonNull User user) {
        final String username = user.getUsername();
        // Identify comes first so the push registration is attached to this user's People profile;
        // the sender id is read from resources through context.
        identify(username);
        people.initPushHandling(context.getString(R.string.gcm_project_id));
    }

    @Override
    public void appsFlyerAcquisition(@NonNull String campaign, @NonNull String media) {
        // Install attribution is stored under literal property names rather than OldEvents
        // constants.
        people.set("Install Campaign", campaign);
        people.set("Install Media", media);
    }

    private void trackEvent(@NonNull String eventName) {
        // Both trackEvent overloads pass straight to MixpanelAPI.track; every event in this class
        // goes through them.
        mixpanel.track(eventName);
    }

    private void trackEvent(@NonNull String eventName, @NonNull JSONObject props) {
        mixpanel.track(eventName, props);
    }

    /**
     * Does the same as timeEvent; only appOpen calls this one.
     */
    private void timeEventStart(@NonNull String eventName) {
        mixpanel.timeEvent(eventName);
    }

    private void newDistinctUser() {
        // Re-identifies with whatever distinct id Mixpanel holds at the moment, either the
        // persisted one or the fresh one made by reset.
        identify(mixpanel.getDistinctId());
    }

    private void identify(@NonNull String id) {
        // Sets the id on both the event side and the People side so events and profile updates
        // land on one id; the id is logged at debug level.
        logger.debug(TAG, "Identify - " + id);
        mixpanel.identify(id);
        people.identify(id);
    }

    private void alias(@NonNull String username) {
        // With null as the original id, Mixpanel aliases its current distinct id to the username;
        // the username is also stored as the Name profile property.
        mixpanel.alias(username, null);
        people.set(NAME, username);
    }

    private void timeEvent(@NonNull String eventName) {
        // Starts a timer; the next track of the same event name gets the elapsed time added.
        mixpanel.timeEvent(eventName);
    }
}

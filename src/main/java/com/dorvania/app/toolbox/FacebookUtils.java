/*
 * Gets a usable Facebook session for an activity and builds profile-picture URLs. The code first
 * reuses the open active session, or restores one from the token cache. Only when that yields
 * nothing does it call openActiveSession with the caller's status callback.
 */
package com.dorvania.app.toolbox;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.Session;

public class FacebookUtils {

    //Profile picture requested at a width of 720
    private static final String GRAPH_PROFILE_URI = "https://graph.facebook.com/me/picture?width=720&access_token=";

    public static Session initializeActiveSession(@NonNull Activity activity, @Nullable Session.StatusCallback statusCallback) {
        Session activeSession = initializeActiveSessionWithCachedToken(activity);
        // Null here means there was no open session, either live or restored from the cache.
        if (activeSession == null) {
            activeSession = Session.openActiveSession(activity, true, statusCallback);
        }
        return activeSession;
    }

    /**
     * The token is appended unencoded to the Graph picture URL.
     */
    public static String getProfileUri(String accessToken) {
        return GRAPH_PROFILE_URI + accessToken;
    }

    private static Session initializeActiveSessionWithCachedToken(@NonNull Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // An active session that is not opened is discarded and the cache is not tried, so the
            // caller opens a new session instead.
            if (!session.isOpened()) {
                session = null;
            }
        } else {
            session = Session.openActiveSessionFromCache(context);
        }
        return session;
    }
}

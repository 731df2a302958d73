/*
 * Static checks that classify incoming Uris by scheme, host and first path segment, and a resolver
 * that turns a view deep link into a HomeActivity intent. The path checks build on each other:
 * isPathUri requires non-null, non-empty text and at least one segment, and isYublPathUri adds the
 * SCHEME and HOST match.
 */
package com.dorvania.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorvania.app.home.HomeActivity;
import com.dorvania.app.toolbox.CollectionUtils;

import java.util.List;

public class UriUtils {
    public static final String SCHEME = "yubl";
    public static final String ACTION_SHOW_YUBL = "yubl";
    public static final String HOST = "app.example";
    public static final String SIGNUP_PATH_PREFIX = "signup";
    public static final String LOGIN_PATH_PREFIX = "login";
    public static final String WEB_PROFILE_USER = "user";
    public static final String WEB_PROFILE_HOST = "web.app.example";

    private UriUtils() {
        throw new IllegalStateException("Non instantiable");
    }

    /**
     * Checks only the scheme, so any host or path passes.
     */
    public static boolean isLaunchUri(final Uri uri) {
        return uri != null && !TextUtils.isEmpty(uri.toString()) && SCHEME.equals(uri.getScheme());
    }

    public static boolean isLoginUri(@Nullable final Uri uri) {
        // Reading segment 0 cannot fail here because isYublPathUri already requires at least one
        // path segment.
        return isYublPathUri(uri) && LOGIN_PATH_PREFIX.equals(uri.getPathSegments().get(0));
    }

    public static boolean isSignupUri(@Nullable final Uri uri) {
        return isYublPathUri(uri) && SIGNUP_PATH_PREFIX.equals(uri.getPathSegments().get(0));
    }

    public static boolean isYublPathUri(@Nullable final Uri uri) {
        return isPathUri(uri) && SCHEME.equals(uri.getScheme()) && HOST.equals(uri.getHost());
    }

    public static boolean isPathUri(@Nullable final Uri uri) {
        return uri != null && !TextUtils.isEmpty(uri.toString()) && !CollectionUtils.isEmpty(uri.getPathSegments());
    }

    /**
     * Matches a Uri with host WEB_PROFILE_HOST and a path of at least /user/<name> with a
     * non-empty name; a third segment does not stop the match.
     */
    public static boolean isWebProfileUri(@NonNull Uri uri) {
        return uri != null
                && WEB_PROFILE_HOST.equals(uri.getHost())
                && !CollectionUtils.isEmpty(uri.getPathSegments())
                && uri.getPathSegments().size() >= 2
                && uri.getPathSegments().get(0).equals(WEB_PROFILE_USER)
                && !TextUtils.isEmpty(uri.getPathSegments().get(1));
    }

    /**
     * @param incomingIntent : the intent provided by the incoming deep link
     * @param context        : a context
     * @return an intent if can be resolved, or null
     */
    public static Intent resolveIntent(@NonNull final Intent incomingIntent, @NonNull final Context context) {
        Intent startIntent = null;
        final String actionName = incomingIntent.getAction();

        // Only ACTION_VIEW intents are resolved; any other action returns null.
        if (Intent.ACTION_VIEW.equals(actionName)) {
            List<String> segmentList = incomingIntent.getData().getPathSegments();

            // Requires exactly two segments with the first equal to ACTION_SHOW_YUBL. For example,
            // the path /yubl/abc gives segments ["yubl", "abc"], so the intent opens the public
            // tab with yubl_id "abc"; /yubl/abc/x has three segments and returns null.
            if (segmentList.size() == 2 && UriUtils.ACTION_SHOW_YUBL.equals(segmentList.get(0))) {
                startIntent = new Intent(context, HomeActivity.class);
                startIntent.putExtra("page", HomeTabs.PAGE_PUBLIC);
                final String yublId = segmentList.get(1);
                startIntent.putExtra("yubl_id", yublId);
            }
        }

        return startIntent;
    }
}

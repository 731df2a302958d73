package com.dorvania.app.common;

import android.content.UriMatcher;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class DeepLinkUtils {
    private static final String SCHEME = "https";
    private static final String HOST = "web.example";
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int POST = 1;

    static {
        // The pattern covers the path only; matchUri checks the scheme separately.
        URI_MATCHER.addURI(HOST, "*/*", POST);
    }

    private DeepLinkUtils() {
        throw new IllegalStateException("Can not instantiate");
    }

    @NonNull
    public static Uri createPostActivityUri(@NonNull String username, @NonNull String yublId) {
        return Uri.parse(SCHEME + "://" + HOST)
                .buildUpon()
                .appendPath(username)
                .appendPath(yublId)
                .build();
    }

    public static boolean isPostUri(@NonNull Uri uri) {
        int uriType = matchUri(uri);
        return uriType == POST;
    }

    @Nullable
    public static String getUsernameFromPostUri(@NonNull Uri uri) {
        // Reads by index without a check, so a URI with fewer segments throws; calling isPostUri
        // first guarantees both segments exist.
        return uri.getPathSegments().get(0);
    }

    @Nullable
    public static String getYublIdFromPostUri(@NonNull Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static int matchUri(@NonNull Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();

        if (SCHEME.equals(scheme) && HOST.equals(host)) {
            return URI_MATCHER.match(uri);
        }
        return UriMatcher.NO_MATCH;
    }
}

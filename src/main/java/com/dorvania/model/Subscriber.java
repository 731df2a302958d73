/*
 * Callback contract for an observer bound to a Uri, receiving updated data, deletions, errors,
 * completion and named events carrying property maps.
 */
package com.dorvania.model;

import android.net.Uri;

import java.util.Map;

public interface Subscriber<Data> {
    Uri getUri();
    void setUri(Uri uri);

    void onUpdate(Uri uri, Data data);
    void onDelete(Uri uri);
    void onError(Uri uri, Throwable error);
    void onComplete();
    void onEvent(String type, Map<String, Property> data);
}

/*
 * Contract for loading a video from a URI, optionally reporting the available URI or a failure to
 * a Listener.
 */
package com.dorvania.app.feature.video;

import android.net.Uri;
import android.support.annotation.NonNull;

public interface VideoProvider
{

    void loadVideo(@NonNull Uri uri, @NonNull Listener listener);

    void loadVideo(@NonNull Uri uri);

    interface Listener
    {

        void onVideoAvailable(@NonNull Uri uri);

        void onFailed(@NonNull Exception exception);
    }
}

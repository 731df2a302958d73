/*
 * Contract to save feed state and to clear it for one named feed channel.
 */
package com.dorvania.app.feature.feed;

import android.support.annotation.NonNull;

public interface FeedStateCache {
    void save();

    void clear(@NonNull String feedChannel);
}

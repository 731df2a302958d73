/*
 * Defines the bitmap cache contract: lookup by string key that returns null on a miss, insertion,
 * size limits, hit and miss counters, and clearing.
 */
package com.dorvania.app.feature.cache;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Contract for caching bitmaps
 */
public interface BitmapCache {

    @Nullable
    Bitmap get(@NonNull String key);

    void put(@NonNull String key, @NonNull Bitmap bitmap);

    int size();

    int maxSize();

    int hitCount();

    int missCount();

    void clear();
}

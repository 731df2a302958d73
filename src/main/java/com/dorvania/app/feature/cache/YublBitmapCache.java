/*
 * Keeps bitmaps in an LruCache whose budget is one eighth of the VM's maximum heap, counted in
 * kilobytes, so least-recently-used entries are evicted once the summed entry weights pass that
 * budget. Every lookup logs a hit or miss through the injected Logger. Size figures are reported
 * in megabytes, and put and clear are synchronized on this instance.
 */
package com.dorvania.app.feature.cache;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;

import com.dorvania.app.utils.Logger;

/**
 * LruCache implementation for caching bitmaps
 */
public class YublBitmapCache implements BitmapCache {

    private static final String TAG = "YublBitmapCache";

    /**
     * Maximum heap in kilobytes; for example, a 256 MB heap gives 262144.
     */
    private static final int MAX_MEMORY = (int)(Runtime.getRuntime().maxMemory() / 1024);
    /**
     * One eighth of the heap in KB: 262144 / 8 = 32768 KB, which is 32 MB of bitmaps.
     */
    private static final int CACHE_SIZE = MAX_MEMORY / 8;

    private final LruCache<String, Bitmap> cache;
    private final Logger logger;

    public YublBitmapCache(@NonNull final Logger logger) {
        this.logger = logger;
        cache = new LruCache<String, Bitmap>(CACHE_SIZE) {

            @Override
            protected int sizeOf(final String key, final Bitmap bitmap) {
                // Weighs each entry in KB to match CACHE_SIZE's unit. A 1080x1080 ARGB_8888 bitmap
                // is 4665600 bytes and weighs 4556, and integer division makes bitmaps under 1024
                // bytes weigh 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Nullable
    @Override
    public Bitmap get(@NonNull final String key) {
        final Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            logger.debug(TAG, "Cache hit, key = " + key);
        } else {
            logger.debug(TAG, "Cache miss, key = " + key);
        }
        return bitmap;
    }

    @Override
    public synchronized void put(@NonNull final String key, @NonNull final Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    @Override
    public int size() {
        // The LruCache total is the sum of sizeOf weights, so it is in KB; dividing by 1024
        // reports MB and rounds down, so anything under 1024 KB reports 0.
        final int size = cache.size();
        if (size == 0) {
            return 0;
        } else {
            return size / 1024;
        }
    }

    @Override
    public int maxSize() {
        // The KB budget reported in MB: 32768 KB gives 32.
        return cache.maxSize() / 1024;
    }

    @Override
    public int hitCount() {
        return cache.hitCount();
    }

    @Override
    public int missCount() {
        return cache.missCount();
    }

    @Override
    public synchronized void clear() {
        cache.evictAll();
    }

}

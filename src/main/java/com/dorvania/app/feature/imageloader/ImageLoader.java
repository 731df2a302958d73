package com.dorvania.app.feature.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.util.List;

import rx.Observable;

/**
 * Implementations may return cached bitmaps instead of decoding again; callers must subscribe to
 * get a result.
 */
public interface ImageLoader {
    /**
     * Loads and caches a {@link Bitmap} with the given id.
     */
    @NonNull Observable<Bitmap> load(@NonNull Context context, int drawableId);

    /**
     * Loads and caches {@link Bitmap}s with the given ids.
     */
    @NonNull Observable<List<Bitmap>> load(@NonNull Context context, @NonNull List<Integer> drawableIds);
}

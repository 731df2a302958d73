/*
 * Loads drawable resources as bitmaps and shares one BitmapCache, keyed by the resource id written
 * as a decimal string, between the single-id and list paths. Both paths look in the cache first
 * and fall back to decode, which decodes the resource synchronously and stores the result in the
 * cache before returning it. The single-id path checks the cache when load is called. The list
 * path checks the cache for each id only after subscription, on the io scheduler, and emits all
 * bitmaps as one list in the same order as the ids.
 */
package com.dorvania.app.feature.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.dorvania.app.feature.cache.BitmapCache;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class YublImageLoader implements ImageLoader {

    /**
     * Passed to concatMapEager both as the capacity hint and as the limit on how many inner
     * sources are subscribed at once.
     */
    private static final int MAX_CONCURRENT_DECODES = 4;
    private final BitmapCache bitmapCache;

    public YublImageLoader(@NonNull BitmapCache bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    @Override
    @NonNull
    public Observable<Bitmap> load(@NonNull final Context context, final int drawableId) {
        // This lookup runs on the caller's thread when load is called, not when the result is
        // subscribed to. A hit is emitted at once, with no switch to the io scheduler.
        Bitmap bitmapFromCache = bitmapCache.get(String.valueOf(drawableId));
        if (bitmapFromCache != null) {
            return Observable.just(bitmapFromCache);
        }

        // On a miss, the decode is placed inside flatMap so it runs only after subscription, and
        // subscribeOn puts that work on an io thread.
        return Observable.just(drawableId)
                .flatMap(new Func1<Integer, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(Integer drawableId) {
                        return decode(context, drawableId);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    @Override
    @NonNull
    public Observable<List<Bitmap>> load(@NonNull final Context context, @NonNull List<Integer> drawableIds) {
        return Observable.from(drawableIds)
                .concatMapEager(new Func1<Integer, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(Integer id) {
                        // The mapper runs in list order and decode fills the cache before it
                        // returns. If an id appears twice, the second lookup can find the bitmap
                        // stored for the first.
                        Bitmap bitmapFromCache = bitmapCache.get(String.valueOf(id));
                        return bitmapFromCache != null
                                ? Observable.just(bitmapFromCache)
                                : decode(context, id);
                    }
                }, MAX_CONCURRENT_DECODES, MAX_CONCURRENT_DECODES)
                .toList()
                .subscribeOn(Schedulers.io());
    }

    private Observable<Bitmap> decode(
            @NonNull Context context,
            int drawableId) {

        // Decoding is synchronous on the calling thread, so any asynchrony comes only from the
        // schedulers used by the callers.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        bitmapCache.put(String.valueOf(drawableId), bitmap);
        return Observable.just(bitmap);
    }
}

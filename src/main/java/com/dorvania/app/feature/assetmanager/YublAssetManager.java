/*
 * Turns asset IDs from the Model resources API into bitmaps and sound URIs, delivered as RxJava
 * observables. Each asset call first wraps the Model callback into a one-shot Asset observable,
 * then reads the asset's DOWN or DEFAULT event to pick an animation sequence, a single draw URI or
 * a sound URI. Bitmaps pass through the shared BitmapCache: asset frames are keyed by their URI
 * string and remote images by their raw url, so a bitmap is decoded from disk or fetched with
 * Glide only on a miss. The immediate flag makes each bitmap path read only the cache, yielding
 * null where nothing is cached, and runs asset decoding on the immediate scheduler instead of io.
 */
package com.dorvania.app.feature.assetmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorvania.app.feature.cache.BitmapCache;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.utils.Logger;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.assets.Action;
import com.dorvania.model.assets.ActionAnimate;
import com.dorvania.model.assets.ActionDraw;
import com.dorvania.model.assets.ActionSound;
import com.dorvania.model.assets.Asset;
import com.dorvania.model.assets.Event;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.AsyncEmitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Implementation of the asset manager using Yubl's Model API.
 */
public class YublAssetManager implements AssetManager {
    private static final String TAG = "YublAssetManager";
    /**
     * Used as both the capacity hint and the concurrency limit of concatMapEager, so at most four
     * frame loads are subscribed at once.
     */
    private static final int MAX_CONCURRENT_DECODES = 4;

    private final Context context;
    private final BitmapCache bitmapCache;
    private final RxScheduler scheduler;
    private final Logger logger;
    /**
     * Sample size is read lazily from the asset_sample_size integer resource; -1 marks it as not
     * yet loaded.
     */
    private int assetSampleSize = -1;

    public YublAssetManager(@NonNull Context context,
                            @NonNull BitmapCache bitmapCache,
                            @NonNull Logger logger,
                            @NonNull RxScheduler scheduler) {
        this.context = context;
        this.bitmapCache = bitmapCache;
        this.logger = logger;
        this.scheduler = scheduler;
    }

    @Override
    @NonNull
    public Observable<List<Bitmap>> getAssetBitmaps(@NonNull String assetId, boolean immediate) {
        // An animation sequence on the DOWN event wins. Otherwise the DEFAULT event's draw bitmap
        // is returned as a one-element list, or the observable completes with no list at all when
        // neither exists.
        return getAsset(assetId).flatMap(asset -> {
            final ActionAnimate actionAnimate = getAnimateAction(asset);
            if (actionAnimate != null && actionAnimate.getSequence() != null) {
                return getAssetBitmaps(actionAnimate.getSequence(), immediate);
            } else {
                return getDefaultDrawBitmapOrEmpty(asset, immediate);
            }
        });
    }

    @Override
    @NonNull public Observable<String> getAssetSound(@NonNull String assetId) {
        // Emits null, not an error, when the asset has no DOWN event or that event has no SOUND
        // action.
        return getAsset(assetId).map(asset -> {
            final Event event = getDownEvent(asset);
            String soundUri = null;
            if (event != null) {
                final ActionSound action = getSoundAction(event);
                if (action != null) {
                    soundUri = action.getUri();
                }
            }
            return soundUri;
        });
    }

    @Override
    @NonNull public Observable<Bitmap> loadImageUrl(@NonNull String url, boolean immediate) {
        return Observable.fromEmitter(bitmapAsyncEmitter -> {
            final Bitmap cachedBitmap = bitmapCache.get(url);
            // The cache is read first. With immediate set, the cached value is emitted even when
            // it is null, so an immediate request for an uncached url receives null and no network
            // request is made.
            if (immediate || cachedBitmap != null) {
                bitmapAsyncEmitter.onNext(cachedBitmap);
                bitmapAsyncEmitter.onCompleted();
            } else {
                final Context context = this.context;
                // Requests the image at its original size and skips Glide's memory cache because
                // bitmapCache serves that role here; the fetched bitmap is stored there under the
                // url, and only the transformed result is kept on disk.
                Glide.with(context)
                        .load(url)
                        .asBitmap()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                bitmapCache.put(url, resource);
                                bitmapAsyncEmitter.onNext(resource);
                                bitmapAsyncEmitter.onCompleted();
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // A failed load reaches subscribers as onError and leaves the
                                // cache untouched.
                                bitmapAsyncEmitter.onError(e);
                            }
                        });
            }
        }, AsyncEmitter.BackpressureMode.NONE);
    }

    @Nullable
    private ActionAnimate getAnimateAction(@NonNull Asset asset) {
        final Event downEvent = getDownEvent(asset);
        // The ANIMATE entry is cast to ActionAnimate; null means the asset has no DOWN event or
        // that event has no animation.
        return downEvent == null ? null : (ActionAnimate) downEvent.getActions().get(Action.Type.ANIMATE);
    }

    @NonNull private Observable<List<Bitmap>> getDefaultDrawBitmapOrEmpty(@NonNull Asset asset, boolean immediate) {
        final String defaultUri = getDrawBitmapUri(asset);
        // Observable.empty completes without emitting, so subscribers get no list rather than an
        // empty list; the one-element list can hold null under immediate.
        return defaultUri != null ? getAssetBitmap(defaultUri, immediate).toList() : Observable.empty();
    }

    @Nullable private ActionDraw getDrawAction(@NonNull Event defaultEvent) {
        return (ActionDraw) defaultEvent.getActions().get(Action.Type.DRAW);
    }

    @NonNull private Event getDefaultEvent(@NonNull Asset asset) {
        return asset.getEvents().get(Event.Type.DEFAULT);
    }

    @Nullable private ActionSound getSoundAction(@NonNull Event event) {
        return (ActionSound) event.getActions().get(Action.Type.SOUND);
    }

    @Nullable private Event getDownEvent(@NonNull Asset asset) {
        return asset.getEvents().get(Event.Type.DOWN);
    }

    @NonNull private Observable<Bitmap> getAssetBitmap(@NonNull String assetUri, boolean immediate) {
        return Observable.just(Uri.parse(assetUri)).flatMap(new Func1<Uri, Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call(Uri uri) {
                final Observable<Bitmap> bitmap;

                try {
                    // bitmapFromUri runs inside flatMap so that decoding happens on the
                    // subscribeOn scheduler. An IOException, such as a missing file, becomes
                    // onError, while a null bitmap is emitted as is.
                    bitmap = Observable.just(bitmapFromUri(context, uri, immediate));
                } catch (IOException e) {
                    return Observable.error(e);
                }
                return bitmap;
            }
        }).subscribeOn(immediate ? scheduler.immediate() : scheduler.io());
    }

    @NonNull
    private Observable<List<Bitmap>> getAssetBitmaps(@NonNull ActionAnimate.Sequence sequence, boolean immediate) {
        final List<Uri> uriList = getAnimationList(sequence);
        // concatMapEager subscribes to up to four frame loads ahead but emits their results in
        // source order, so the list keeps frame order from start to end. A frame that fails to
        // decode, or is uncached under immediate, appears as a null entry, while an IOException
        // fails the whole list.
        return Observable.from(uriList)
                .concatMapEager(
                        uri -> Observable.fromCallable(() -> bitmapFromUri(context, uri, immediate)),
                        MAX_CONCURRENT_DECODES,
                        MAX_CONCURRENT_DECODES
                ).toList()
                .subscribeOn(immediate ? scheduler.immediate() : scheduler.io());
    }

    @Nullable private String getDrawBitmapUri(@NonNull Asset asset) {
        final String url;
        final Event defaultEvent = getDefaultEvent(asset);
        // A missing DEFAULT event, a missing actions map or a missing DRAW action each yield null,
        // which getDefaultDrawBitmapOrEmpty turns into an empty observable.
        if (defaultEvent == null || defaultEvent.getActions() == null) {
            url = null;
        } else {
            final ActionDraw drawAction = getDrawAction(defaultEvent);
            url = drawAction != null ? drawAction.getUri() : null;
        }
        return url;
    }

    @NonNull private Observable<Asset> getAsset(@NonNull String assetId) {
        return Observable.fromEmitter(new Action1<AsyncEmitter<Asset>>() {
            @Override
            public void call(AsyncEmitter<Asset> assetAsyncEmitter) {
                // The first update is forwarded and the emitter then completes; Model errors pass
                // through as onError.
                final CallbackSubscriber<Asset> callback = new CallbackSubscriber<Asset>() {
                    @Override
                    public void onUpdate(Uri uri, Asset asset) {
                        assetAsyncEmitter.onNext(asset);
                        assetAsyncEmitter.onCompleted();
                    }

                    @Override
                    public void onError(final Uri uri, final Throwable error) {
                        assetAsyncEmitter.onError(error);
                    }
                };

                Model.resources().getAsset(assetId, callback);
            }
        }, AsyncEmitter.BackpressureMode.NONE);
    }

    /**
     * Get a bitmap from cache and if it is not already loaded, then decode it.
     * @param context The context to use.
     * @param assetUri The uri to load resource from.
     * @param immediate Indicates if only the cache should be checked, returning null if there is no
     *                                cached image.
     * @return A bitmap or null if the bitmap was not in cache and an immediate load was requested.
     * @throws IOException Thrown if the Bitmap could not be read from disk based on the given uri.
     */
    @Nullable private Bitmap bitmapFromUri(@NonNull Context context, @NonNull Uri assetUri, boolean immediate) throws IOException {
        final Bitmap resultBitmap;
        final Bitmap cachedBitmap = getBitmapFromMemCache(assetUri);

        // The cache is consulted before the immediate check, so immediate mode still returns
        // frames that an earlier non-immediate load has cached.
        if (cachedBitmap != null) {
            logger.debug(TAG, "Bitmap cache hit, uri = " + assetUri);
            resultBitmap = cachedBitmap;
        } else if (immediate) {
            resultBitmap = null;
        } else {
            logger.debug(TAG, "Bitmap cache miss, uri = " + assetUri);
            final Bitmap decodedBitmap = loadBitmapFromUri(context, assetUri);
            if (decodedBitmap == null) {
                logger.error(TAG, "Could not decode bitmap, uri = " + assetUri);
                resultBitmap = null;
            } else {
                resultBitmap = decodedBitmap;
                // Only successful decodes are cached, so a uri that failed is decoded again on the
                // next call.
                addBitmapToMemoryCache(assetUri, decodedBitmap);
            }
        }

        return resultBitmap;
    }

    /**
     * Load a bitmap from disk based on a given uri.
     * @param context The context.
     * @param assetUri The uri to read from.
     * @return The bitmap.
     * @throws IOException Thrown if the Bitmap could not be read from disk based on the given uri.
     */
    @Nullable private Bitmap loadBitmapFromUri(@NonNull Context context, @NonNull Uri assetUri) throws IOException {
        Bitmap bitmap = null;
        final Rect fileRect = new Rect();
        ParcelFileDescriptor parcelFileDescriptor = null;

        // Read once per instance. For example, a value of 2 makes BitmapFactory decode at half
        // width and half height, a quarter of the pixels.
        if (assetSampleSize == -1) {
            assetSampleSize = context.getResources().getInteger(com.dorvania.yubl.R.integer.asset_sample_size);
        }

        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(assetUri, "r");
            final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = assetSampleSize;
            // fileRect receives the image padding reported by the decoder and is not read
            // afterwards.
            bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), fileRect,
                    bitmapOptions);
        } catch (NullPointerException e) {
            // A NullPointerException while opening or decoding is logged and the method returns
            // null rather than throwing; IOExceptions from opening still propagate to the caller.
            logger.error(TAG, Log.getStackTraceString(e));
        } finally {
            // The descriptor is closed whether or not decoding succeeded, and a failure to close
            // is only logged.
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    logger.error(TAG, Log.getStackTraceString(e));
                }
            }
        }

        return bitmap;
    }

    /**
     * Generate a list of uri for all animation frames.
     * @param animationSequence The animation sequence.
     * @return A list of uris to every frame in an animation.
     */
    @NonNull private List<Uri> getAnimationList(@NonNull ActionAnimate.Sequence animationSequence) {
        List<Uri> uriList = new ArrayList<>();
        final String template = animationSequence.getTemplate().replace("file://", "");

        for (int i = animationSequence.getStart(); i <= animationSequence.getEnd(); i++) {
            final String filePath = template.replace("#", Integer.toString(i));
            uriList.add(Uri.fromFile(new File(filePath)));
        }

        return uriList;
    }

    /**
     * Add a bitmap to the memory cache if a similar one is not already mapped by a matching uri.
     * @param uri The uri to map the bitmap too.
     * @param bitmap The new bitmap.
     */
    private void addBitmapToMemoryCache(@NonNull Uri uri, @NonNull Bitmap bitmap) {
        // Locking on bitmapCache makes the check and the put one step for callers of this method.
        // When two decodes of the same uri race, the first stored bitmap is kept and the later one
        // is not cached.
        synchronized (bitmapCache) {
            if (getBitmapFromMemCache(uri) == null) {
                bitmapCache.put(uri.toString(), bitmap);
            }
        }
    }

    /**
     * Retrieve a bitmap from memory based on the matching uri.
     * @param mediaUri The uri to match to a bitmap.
     * @return The mapped bitmap for the uri or null.
     */
    @Nullable
    private Bitmap getBitmapFromMemCache(@NonNull Uri mediaUri) {
        // Keys are the uri's string form, the same form that addBitmapToMemoryCache writes.
        return bitmapCache.get(mediaUri.toString());
    }
}

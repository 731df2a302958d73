package com.dorvania.app.feature.assetmanager;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.util.List;

import rx.Observable;

/**
 * Interface to enable generic handling of asset management. Used to wrap the YublModel API.
 */
public interface AssetManager {
    /**
     * Downloads a list of all bitmaps in an animation.
     * @param assetUri The ID of the animation to download
     * @param immediate If this is block the caller and bypass rx scheduler.
     * @return An observable with list of image bitmaps in the given animation.
     */
    @NonNull
    Observable<List<Bitmap>> getAssetBitmaps(@NonNull String assetUri, boolean immediate);

    /**
     * Get the sound uri of an asset.
     * @param assetUri The ID of the asset to check for a sound action and retrieve the sound uri.
     * @return An observable emitting the sound uri, or null if no sound action was found.
     */
    @NonNull Observable<String> getAssetSound(@NonNull String assetUri);

    /**
     * Downloads a bitmap from a url.
     * @param url The url of the image to download.
     * @param immediate If this is block the caller and bypass rx scheduler.
     * @return An observable emitting the image as a bitmap.
     */
    @NonNull Observable<Bitmap> loadImageUrl(@NonNull String url, boolean immediate);
}

/*
 * Glide bitmap transformation that draws the source bitmap together with a badge onto a bitmap of
 * the requested output size, through ImageLoader.addBadgeToBitmap. A bitmap from Glide's pool is
 * reused when one is available. The context is held weakly, and once it is gone the input resource
 * is returned unchanged. The badge is set separately and is part of the cache id.
 */
package com.dorvania.app.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.lang.ref.WeakReference;

public class CircleMaskWithBadgeTransformation implements Transformation<Bitmap> {

    private BitmapPool mBitmapPool;
    /**
     * Stays Integer.MIN_VALUE until setBadgeDrawable is called, and is passed to addBadgeToBitmap
     * as it is.
     */
    @DrawableRes
    private int badgeDrawable = Integer.MIN_VALUE;
    /**
     * Weak so that this transformation does not keep the context alive.
     */
    private WeakReference<Context> contextRef;

    public CircleMaskWithBadgeTransformation(@NonNull BitmapPool pool, @NonNull Context context) {
        mBitmapPool = pool;
        contextRef = new WeakReference<>(context);
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight)
    {
        Context context = contextRef.get();
        if (context != null) {
            Bitmap source = resource.get();
            // The pool can return null when it has no matching bitmap, so a new one is allocated
            // in that case.
            Bitmap canvas = mBitmapPool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            if (canvas == null) {
                canvas = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            }

            ImageLoader.addBadgeToBitmap(canvas, source, outWidth, outHeight, badgeDrawable, context.getResources());
            // Wrapping with the pool lets Glide return the bitmap to the pool when the resource is
            // released.
            resource = BitmapResource.obtain(canvas, mBitmapPool);
        }
        return resource;
    }

    @Override
    public String getId()
    {
        // The badge value is part of the id, so results with different badges are cached apart.
        return "CircleMaskWithBadgeTransformation(" + badgeDrawable + ")";
    }

    /**
     * Call this before the transformation is applied, because the value also changes getId.
     */
    public void setBadgeDrawable(@DrawableRes int drawable) {
        this.badgeDrawable = drawable;
    }
}

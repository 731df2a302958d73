package com.dorvania.app.toolbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dorvania.framework.exceptions.YublRenderException;
import com.dorvania.framework.interfaces.YublRenderCallback;
import com.dorvania.model.Conversation;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.io.File;

/**
 * Static image loading over Glide. Loads are tied to the lifecycle of the context passed in, or of
 * the image view's context, and a later load into the same view replaces an earlier one.
 */
public class ImageLoader {

    /**
     * Badge value meaning "no badge", as in CircleMaskWithBadgeTransformation.
     */
    private static final int NO_BADGE = Integer.MIN_VALUE;

    private ImageLoader() {
        throw new IllegalStateException("Non instantiable");
    }

    /**
     * Receives the result of loadBitmap on the main thread.
     */
    public interface BitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap);

        /**
         * The exception may be null when the loader gives no reason.
         */
        void onBitmapNotLoaded(Exception e);
    }

    /**
     * As loadUserProfileImage with a size, using the view's width, or the width from its layout
     * before the view has been laid out.
     */
    public static void loadUserProfileImage(@NonNull User user, @NonNull ImageView imageView) {
        int size = imageView.getWidth();
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (size == 0 && layoutParams != null && layoutParams.width > 0) {
            size = layoutParams.width;
        }
        loadUserProfileImage(user, size, imageView);
    }

    /**
     * Round profile picture with the badge of the user's type. The user's initials, drawn at the
     * given size in pixels, show until the picture loads and stay when there is none. A size of 0
     * gives no initials.
     */
    public static void loadUserProfileImage(@NonNull User user, int size, @NonNull ImageView imageView) {
        Bitmap placeholder = YublGraphicsUtils.getPlaceholderForUserAvatar(imageView.getContext(), user, size);
        loadCircularImage(user.getProfileImage(), placeholder, imageView, getBadgeDrawable(user));
    }

    /**
     * The conversation's icon, else the picture of its most recent user; with neither the view is
     * cleared.
     */
    public static void loadConversationThumbnail(@NonNull Conversation conversation, int size,
                                                 @NonNull ImageView imageView) {
        String icon = conversation.getIcon();
        User recentUser = conversation.getRecentUser();
        if (!TextUtils.isEmpty(icon)) {
            loadCircularImage(icon, null, imageView, NO_BADGE);
        } else if (recentUser != null) {
            loadUserProfileImage(recentUser, size, imageView);
        } else {
            cancel(imageView);
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Loads the image cut to a circle, with the badge drawable in the bottom right corner unless
     * badgeDrawable is Integer.MIN_VALUE.
     *
     * @param url         an http URL or a local file path
     * @param placeholder shown while loading and when the load fails; may be null
     */
    public static void loadCircularImage(@Nullable String url, @Nullable Bitmap placeholder,
                                         @NonNull ImageView imageView, @DrawableRes int badgeDrawable) {
        Context context = imageView.getContext();
        CircleMaskWithBadgeTransformation transformation =
                new CircleMaskWithBadgeTransformation(Glide.get(context).getBitmapPool(), context);
        transformation.setBadgeDrawable(badgeDrawable);

        BitmapRequestBuilder<String, Bitmap> request = Glide.with(context)
                .load(url)
                .asBitmap()
                .transform(transformation);
        if (placeholder != null) {
            request = request.placeholder(new BitmapDrawable(context.getResources(), placeholder));
        }
        request.into(imageView);
    }

    /**
     * Fills the view, cropping the image. A failed load is reported to the callback, if any.
     */
    public static void loadAndCenterCrop(@NonNull Context context, @Nullable String url,
                                         @NonNull ImageView imageView,
                                         @Nullable final YublRenderCallback callback) {
        Glide.with(context)
                .load(url)
                .centerCrop()
                .listener(ImageLoader.<GlideDrawable>reportFailureTo(callback))
                .into(imageView);
    }

    /**
     * Shows the whole image inside the view, scaled down when it is larger and never scaled up.
     */
    public static void loadAndCenterInside(@NonNull Context context, @Nullable String url,
                                           @NonNull ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Glide.with(context)
                .load(url)
                .dontTransform()
                .into(imageView);
    }

    /**
     * Sets the image as a plain bitmap, so the view receives a BitmapDrawable. A failed load is
     * reported to the callback, if any.
     *
     * @param path a local file path
     */
    public static void loadAsBitmap(@NonNull Context context, @NonNull String path,
                                    @NonNull ImageView imageView,
                                    @Nullable final YublRenderCallback callback) {
        Glide.with(context)
                .load(path)
                .asBitmap()
                .listener(ImageLoader.<Bitmap>reportFailureTo(callback))
                .into(imageView);
    }

    /**
     * Decodes the file at about screen size and hands the bitmap to the listener.
     */
    public static void loadBitmap(@NonNull Context context, @NonNull File file,
                                  @NonNull BitmapLoadedListener listener) {
        Glide.with(context).load(file).asBitmap().into(new BitmapListenerTarget(context, listener));
    }

    /**
     * Decodes the image at about screen size and hands the bitmap to the listener.
     *
     * @param url an http URL or a local file path
     */
    public static void loadBitmap(@NonNull Context context, @NonNull String url,
                                  @NonNull BitmapLoadedListener listener) {
        Glide.with(context).load(url).asBitmap().into(new BitmapListenerTarget(context, listener));
    }

    /**
     * Replaces the marker's icon with the user's picture inside the location bubble once loaded.
     * The marker keeps its current icon if the load fails.
     */
    public static void loadUserProfileImageIntoMarker(@NonNull Context context, @NonNull User user,
                                                      @NonNull Marker marker, @NonNull GoogleMap googleMap) {
        Glide.with(context)
                .load(user.getProfileImage())
                .asBitmap()
                .into(new MarkerIconTarget(context, marker, googleMap));
    }

    /**
     * Cancels a pending load into the view and releases the image it loaded.
     */
    public static void cancel(@NonNull ImageView imageView) {
        Glide.clear(imageView);
    }

    /**
     * The bitmap behind a bitmap drawable, also one set by Glide; null for any other drawable and
     * for null.
     */
    @Nullable
    public static Bitmap getBitmapFromDrawable(@Nullable Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof GlideBitmapDrawable) {
            bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
        }
        return bitmap;
    }

    /**
     * Draws source into canvasBitmap as a circle filling outWidth by outHeight (cropped to fill,
     * centred), then the badge drawable over the bottom right third unless badgeDrawable is
     * Integer.MIN_VALUE. canvasBitmap must be mutable and transparent.
     */
    public static void addBadgeToBitmap(@NonNull Bitmap canvasBitmap, @NonNull Bitmap source,
                                        int outWidth, int outHeight, @DrawableRes int badgeDrawable,
                                        @NonNull Resources resources) {
        Canvas canvas = new Canvas(canvasBitmap);

        float scale = Math.max(outWidth / (float) source.getWidth(), outHeight / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((outWidth - source.getWidth() * scale) / 2f,
                (outHeight - source.getHeight() * scale) / 2f);

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);

        float diameter = Math.min(outWidth, outHeight);
        canvas.drawCircle(outWidth / 2f, outHeight / 2f, diameter / 2f, paint);

        if (badgeDrawable != NO_BADGE) {
            Drawable badge = ResourcesCompat.getDrawable(resources, badgeDrawable, null);
            if (badge != null) {
                int badgeSize = (int) (diameter / 3);
                badge.setBounds(outWidth - badgeSize, outHeight - badgeSize, outWidth, outHeight);
                badge.draw(canvas);
            }
        }
    }

    /**
     * Same badges as the feed's profile image: none for standard and unknown types.
     */
    @DrawableRes
    private static int getBadgeDrawable(@NonNull User user) {
        String type = user.getType() == null ? null : user.getType().getName();
        if (type == null) {
            return NO_BADGE;
        }
        switch (type) {
            case "creator":
                return R.drawable.ic_pr_ge_verifiedaccount_d;
            case "contributor":
                return R.drawable.ic_pr_ge_verifiedaccount_c;
            case "brand":
            case "celebrity":
                return R.drawable.ic_pr_ge_verifiedaccount_a;
            case "staff":
                return R.drawable.ic_pr_ge_verifiedaccount_b;
            default:
                return NO_BADGE;
        }
    }

    private static class BitmapListenerTarget extends SimpleTarget<Bitmap> {
        private final BitmapLoadedListener listener;

        BitmapListenerTarget(@NonNull Context context, @NonNull BitmapLoadedListener listener) {
            super(context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);
            this.listener = listener;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            listener.onBitmapLoaded(resource);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            listener.onBitmapNotLoaded(e);
        }
    }

    /** Reports a failed load to the callback, if any. */
    private static <T> RequestListener<String, T> reportFailureTo(@Nullable final YublRenderCallback callback) {
        return new RequestListener<String, T>() {
            @Override
            public boolean onException(Exception e, String model, Target<T> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.onRenderFailed(new YublRenderException());
                }
                return false;
            }

            @Override
            public boolean onResourceReady(T resource, String model, Target<T> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        };
    }
}

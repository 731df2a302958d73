/*
 * Loads a single video frame, taken at a given time, into a square ImageView through Glide. Each
 * item is decoded from the file by a video bitmap decoder set to that time. The frame is then
 * scaled and cropped to frameSize by VideoPreviewTransformation.
 */
package com.dorvania.videoeditor.views.trimbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;

public class VideoFrameHolder extends RecyclerView.ViewHolder {
    private static final String TAG = VideoFrameHolder.class.getSimpleName();

    private static final boolean LOGGING = false;

    private VideoPreviewTransformation transformation;
    private int frameSize;

    public VideoFrameHolder(ImageView itemView, int frameSize) {
        super(itemView);

        transformation = new VideoPreviewTransformation(itemView.getContext());
        this.frameSize = frameSize;
    }

    public void bind(String videoFile, int position, double videoTime) {
        BitmapPool bitmapPool = Glide.get(itemView.getContext()).getBitmapPool();

        // The decoder takes the frame time in microseconds
        VideoBitmapDecoder bitmapDecoder = new VideoBitmapDecoder((int) (videoTime * 1000000 + 1));
        FileDescriptorBitmapDecoder decoder = new FileDescriptorBitmapDecoder(bitmapDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);

        // The override makes Glide request a square frameSize × frameSize bitmap, which the
        // transformation receives as outWidth and outHeight.
        Glide.with(itemView.getContext())
                .load(videoFile)
                .asBitmap()
                .videoDecoder(decoder)
                .override(frameSize, frameSize)
                .transform(transformation)
                .into((ImageView) itemView);
    }

    /**
     * Scales a frame so its shorter side fills the target, then keeps the top-left corner.
     */
    private static class VideoPreviewTransformation extends BitmapTransformation {

        private Context context;

        public VideoPreviewTransformation(Context context) {
            super(context);

            this.context = context;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

            // Scale so that the shorter side of the frame matches the target width
            float scale = outWidth / (float) Math.min(toTransform.getWidth(), toTransform.getHeight());

            // Example: a 1920×1080 frame with outWidth 100 gives a scale of about 0.0926 and a
            // size of 177×100.
            Bitmap previewScaledBitmap = Bitmap.createScaledBitmap(
                    toTransform,
                    (int) (toTransform.getWidth() * scale),
                    (int) (toTransform.getHeight() * scale),
                    true);

            // The crop starts at the origin, so the left part of a wide frame is kept. With square
            // targets the scaled bitmap always covers outWidth × outHeight.
            return Bitmap.createBitmap(previewScaledBitmap, 0, 0, outWidth, outHeight);
        }

        @Override
        public String getId() {
            // Glide uses this fixed id to tell the transformation apart in its cache keys.
            return "VideoPreviewTransformation";
        }
    }

}

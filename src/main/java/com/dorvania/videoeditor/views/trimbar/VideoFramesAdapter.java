/*
 * Supplies imagesCount square thumbnail items for the trim strip. Item i shows the video frame at
 * i × timePerImage. setProperties must run before any item is created, because the context and
 * frameSize it stores are used to build each ImageView.
 */
package com.dorvania.videoeditor.views.trimbar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

public class VideoFramesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private String videoFile;
    private int imagesCount;
    private double timePerImage;
    private int frameSize;

    public void setProperties(Context context, String videoFile, int imagesCount, double timePerImage, int frameSize) {
        this.context = context;
        this.videoFile = videoFile;
        this.imagesCount = imagesCount;
        this.timePerImage = timePerImage;
        this.frameSize = frameSize;

        // Makes the RecyclerView rebuild its items with the new count and times.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each item is a plain square ImageView with no inflated layout.
        ImageView view = new ImageView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(frameSize, frameSize);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RecyclerView.ViewHolder viewHolder = new VideoFrameHolder(view, frameSize);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        VideoFrameHolder conversationViewHolder = (VideoFrameHolder) viewHolder;

        // Example: position 3 with timePerImage 2.5 shows the frame at 7.5 seconds.
        double videoTime = position * timePerImage;

        conversationViewHolder.bind(videoFile, position, videoTime);
    }

    @Override
    public int getItemCount() {
        return imagesCount;
    }
}

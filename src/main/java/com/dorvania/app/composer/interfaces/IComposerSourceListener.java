/*
 * Callbacks that deliver captured media, either as a bitmap or as a video file path.
 */
package com.dorvania.app.composer.interfaces;

import android.graphics.Bitmap;

public interface IComposerSourceListener {
    public void onBitmapData(Bitmap b);

    public void onVideoData(String videoPath);
}

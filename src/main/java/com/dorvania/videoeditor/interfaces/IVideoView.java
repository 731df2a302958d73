package com.dorvania.videoeditor.interfaces;

import com.dorvania.videoeditor.VideoRecorder;

/**
 * VideoView interface
 */
public interface IVideoView {

    /**
     * Called when the recorder state changes.
     */
    void onVideoStateChanged(VideoRecorder.RecorderState state);
}

/*
 * Receives user and playback events from a video view and its control overlay, which are attached
 * through the two setters.
 */
package com.dorvania.app.views.yubl.elements.video;

import android.support.annotation.NonNull;

public interface VideoPresenter {

    void onPlay();

    void onMuteClicked();

    void onUnmuteClicked();

    void onRetryClicked();

    void onVideoViewClicked();

    void setVideoView(@NonNull VideoView video);

    void setVideoController(@NonNull VideoController videoController);
}

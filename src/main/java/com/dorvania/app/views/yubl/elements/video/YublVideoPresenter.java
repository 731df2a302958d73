/*
 * Drives one video element: it asks a VideoProvider for the element's asset, hands the resolved
 * URI to the video view and keeps the overlay in step with three flags. loading blocks repeat
 * loads and taps while a request is in flight. videoFailed makes taps do nothing until a retry
 * succeeds. muted records which way the next tap toggles sound. The view and controller must both
 * be set before play, retry or any tap.
 */
package com.dorvania.app.views.yubl.elements.video;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.dorvania.app.feature.video.VideoProvider;
import com.dorvania.app.utils.Logger;
import com.dorvania.app.views.yubl.model.VideoElement;

public class YublVideoPresenter implements VideoPresenter {

    private static final String TAG = "YublVideoPresenter";

    /**
     * Starts true because the video view starts every player silent.
     */
    private boolean muted = true;
    private boolean loading = false;

    private boolean videoFailed = false;

    private final VideoElement videoElement;
    private final VideoProvider videoProvider;
    private VideoView videoView;
    private VideoController videoController;
    private final Logger logger;

    public YublVideoPresenter(@NonNull VideoElement videoElement,
                              @NonNull VideoProvider videoProvider,
                              @NonNull Logger logger) {
        this.videoElement = videoElement;
        this.videoProvider = videoProvider;
        this.logger = logger;
    }

    @Override
    public void onPlay() {
        logger.debug(TAG, "onPlay");
        performVideoLoad();
    }

    @Override
    public void onMuteClicked() {
        logger.debug(TAG, "onMuteClicked");
        performMute();
    }

    @Override
    public void onUnmuteClicked() {
        logger.debug(TAG, "onUnmuteClicked");
        performUnmute();
    }

    @Override
    public void onRetryClicked() {
        logger.debug(TAG, "onRetryClicked");
        performVideoLoad();
    }

    @Override
    public void onVideoViewClicked() {
        logger.debug(TAG, "onVideoViewClicked");
        // After a failure only the retry icon responds; loading is already cleared by then, so
        // this check is what stops taps.
        if (videoFailed) {
            logger.debug(TAG, "Video load failed, ignoring video view click");
            return;
        }
        if (loading) {
            logger.debug(TAG, "onVideoViewClicked, load in progress ignoring");
            return;
        }

        // Restores the faded overlay before the toggle shows its icon.
        videoController.show();
        // Example: with muted true, a tap calls view.unmute(), the overlay shows the mute icon and
        // muted becomes false; the next tap reverses this.
        if (muted) {
            performUnmute();
        } else {
            performMute();
        }
    }

    @Override
    public void setVideoView(@NonNull VideoView video) {
        logger.debug(TAG, "setVideoView");
        videoView = video;
    }

    @Override
    public void setVideoController(@NonNull VideoController videoController) {
        logger.debug(TAG, "setVideoController");
        this.videoController = videoController;
    }

    private void performVideoLoad() {
        logger.debug(TAG, "performVideoLoad");
        if (videoView == null || videoController == null) {
            throw new IllegalStateException("Video and VideoPlayer cannot be null");
        }
        // A second play or retry while the provider is working returns here, so only one request
        // and one listener are outstanding.
        if (loading) {
            logger.debug(TAG, "Already loading");
            return;
        }
        loading = true;
        videoController.showLoading();
        videoProvider.loadVideo(Uri.parse(videoElement.assetUrl()), new VideoProvider.Listener() {
            @Override
            public void onVideoAvailable(@NonNull Uri responseUri) {
                logger.debug(TAG, "onVideoAvailable, responseUri = " + responseUri);
                loading = false;
                videoFailed = false;
                // The view starts its player muted, so muted is reset to true and the overlay
                // offers the unmute icon to match.
                videoView.play(responseUri);
                muted = true;
                videoController.showUnMute();
            }

            @Override
            public void onFailed(Exception e) {
                logger.debug(TAG, "onFailed, e = " + e);
                loading = false;
                // Stays set until a later load succeeds, and blocks taps in onVideoViewClicked
                // meanwhile.
                videoFailed = true;
                videoController.showRetry();
            }
        });
    }

    private void performMute() {
        logger.debug(TAG, "performMute");
        if (videoView == null || videoController == null) {
            throw new IllegalStateException("Video and controller cannot be null");
        }
        videoView.mute();
        // After muting, the overlay shows the unmute icon, the action the next tap will take.
        videoController.showUnMute();
        muted = true;
    }

    private void performUnmute() {
        logger.debug(TAG, "performUnmute");
        if (videoView == null || videoController == null) {
            throw new IllegalStateException("Video and controller cannot be null");
        }
        videoView.unmute();
        videoController.showMute();
        muted = false;
    }
}

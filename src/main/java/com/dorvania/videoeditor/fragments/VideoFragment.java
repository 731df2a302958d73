/*
 * Hosts a video trimming screen: it shows a square preview of one file, a scrollable TrimBar for
 * picking the start, and a confirm button that hands the chosen range to a listener as a
 * VideoSegment. Setup runs in a fixed order. onCreateView wires the views. The first layout pass
 * sizes the preview square, and a one-shot global layout listener then calls loadVideo. loadVideo
 * prepares the player, fills the trim bar's thumbnails and starts LoadFirstVideoFrame to show the
 * first frame. After that, taps and trim-bar scrolls switch between playing from the trim start
 * and pausing there. A Timer watches playback to stop it at the end of the trimmed range.
 */
package com.dorvania.videoeditor.fragments;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dorvania.videoeditor.R;
import com.dorvania.videoeditor.data.VideoSegment;
import com.dorvania.videoeditor.views.ResizableVideoView;
import com.dorvania.videoeditor.views.TrimBar;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoFragment extends Fragment {

    private static final String TAG = VideoFragment.class.getSimpleName();
    private static final boolean LOGGING = true;

    private static final String ARG_MAX_DURATION = "max_duration";
    private static final String ARG_FILE_PATH = "file_path";

    /**
     * The preview plays muted for 400 ms after loading, and the Timer polls the playback position
     * every 100 ms.
     */
    private static final int PREVIEW_IMAGE_VIDEO_PLAY_DURATION = 400;
    private static final int VIDEO_CHECK_INTERVAL_MS = 100;

    /**
     * Edge of the square preview in pixels, taken from the root view's measured width on the first
     * layout.
     */
    private int videoSize;

    private String filePath;

    /**
     * Captured in onPrepared and null until then, so muteVolume does nothing before the video is
     * prepared.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Only the most recent progress Timer is kept here, so cancelVideoProgressChecker can stop it.
     */
    private Timer timer;

    private View layoutRoot;
    private ImageView videoPlaybackButton;
    private ResizableVideoView videoView;
    private TrimBar trimBar;
    private Button confirmButton;
    /**
     * Stays false until LoadFirstVideoFrame has seen the video playing, and playVideo and the
     * scroll listener ignore input until then.
     */
    private boolean videoIsReady = false;

    private VideoPickerCompleteListener videoPickerCompleteListener;

    public VideoFragment() {}

    /**
     * The path is stored as a string and the limit as a double in the arguments bundle, so both
     * survive fragment recreation.
     */
    public static VideoFragment newInstance(File filePath, double maxDuration) {
        VideoFragment fragment = new VideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FILE_PATH, filePath.toString());
        bundle.putDouble(ARG_MAX_DURATION, maxDuration);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        layoutRoot = inflater.inflate(R.layout.video_interface, null);
        videoView = (ResizableVideoView)layoutRoot.findViewById(R.id.video_view);
        // This listener removes itself on its first call, so the square sizing happens only once.
        layoutRoot.addOnLayoutChangeListener(layoutChangeListener);

        videoPlaybackButton = (ImageView)layoutRoot.findViewById(R.id.video_playback_button);

        trimBar = (TrimBar)layoutRoot.findViewById(R.id.video_trimmer);
        trimBar.setOnScrollListener(onScrollListener);

        confirmButton = (Button)layoutRoot.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The segment takes its start and duration from the trim bar's current state;
                // setVideoPickerCompleteListener must be called first, or the click throws a
                // NullPointerException.
                VideoSegment videoSegment = new VideoSegment();
                videoSegment.timeStart = trimBar.getVideoPlayStart();
                videoSegment.duration = trimBar.getDuration();
                videoSegment.sourceUri = filePath;
                videoSegment.retainSourceFile = true;

                videoPickerCompleteListener.confirm(videoSegment);
            }
        });

        if (arguments != null) {
            filePath = arguments.getString(ARG_FILE_PATH);
            double maxDuration = arguments.getDouble(ARG_MAX_DURATION);
            // The trim length starts at the maximum allowed length.
            trimBar.setMaxDuration(maxDuration);
            trimBar.setDuration(maxDuration);
        }

        // Layout change listeners run during layout and global layout listeners run after it, so
        // videoSize is already set when loadVideo runs.
        ViewTreeObserver observer = layoutRoot.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older versions
                // use the older method name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    layoutRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    layoutRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                loadVideo();
            }
        };
        observer.addOnGlobalLayoutListener(listener);
        return layoutRoot;
    }

    public void setVideoPickerCompleteListener(VideoPickerCompleteListener l) {
        this.videoPickerCompleteListener = l;
    }

    /**
     * A false argument pauses at the trim start only when the video is currently playing; every
     * other call restarts playback from the trim start.
     */
    private void playVideo(boolean play) {
        if (videoIsReady) {
            if (!play && videoView.isPlaying()) {
                videoShowStartPaused();
            } else {
                videoShowStartPlay();
            }
        }
    }

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.removeOnLayoutChangeListener(this);
            videoSize = v.getMeasuredWidth();
            ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();
            videoViewLayoutParams.height = videoSize;
            videoView.setLayoutParams(videoViewLayoutParams);

            View videoWrapper = layoutRoot.findViewById(R.id.video_wrapper);
            ViewGroup.LayoutParams params = videoWrapper.getLayoutParams();
            params.width = params.height = videoSize;
            videoWrapper.setLayoutParams(params);

            videoWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The playback button is visible only while the video is paused, so a tap on a
                    // paused video plays it and a tap on a playing one pauses it.
                    boolean setPlayIfTrue = videoPlaybackButton.getVisibility() == View.VISIBLE;
                    playVideo(setPlayIfTrue);
                }
            });
        }

    };

    /**
     * Any scroll of the trim bar moves the preview back to the new start and pauses it, which also
     * stops the progress Timer.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (videoIsReady) {
                videoShowStartPaused();
            }
        }
    };

    private void loadVideo() {
        videoView.stopPlayback();
        videoView.setSize(videoSize, videoSize);
        videoView.setVideoPath(filePath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // The playback position from the trim bar is in milliseconds, as
                // VideoView.getDuration is.
                videoView.setRatioSize(mp.getVideoWidth(), mp.getVideoHeight(), layoutRoot.getWidth());

                trimBar.setVideoLength(videoView.getDuration());
                int frameSize = trimBar.getMeasuredHeight();
                // Thumbnails are square, with frameSize as their edge. For example, a 1080 px
                // preview and 120 px frames give 9 frames on screen.
                float framesOnScreen = ((float) videoSize) / frameSize;

                double timePerImage = trimBar.getMaxDuration() / framesOnScreen;
                // Continuing the example, a maxDuration of 15000 gives about 1666.7 per image, and
                // a 40000 ms video needs ceil(24.0) = 24 thumbnails.
                int imagesCount = (int) Math.ceil(videoView.getDuration() / timePerImage);

                if (LOGGING) Log.d(TAG, "video length " + videoView.getDuration() + " maxDuration() " + trimBar.getMaxDuration() + " framesOnScreen " + framesOnScreen + " timePerImage " + timePerImage + " images count " + imagesCount);

                trimBar.getAdapter().setProperties(getActivity(), filePath, imagesCount, timePerImage, frameSize);
            }
        });
        // The constructor starts playback and posts the first check itself, so the new object
        // needs no further call.
        new LoadFirstVideoFrame(videoView);
    }

    /**
     * Shows a real frame instead of a blank view. It starts playback and polls on the main looper
     * until the view reports playing, then seeks to 1 ms and pauses.
     */
    private class LoadFirstVideoFrame implements Runnable {
        private VideoView videoView;
        private Handler uiHandler;

        private LoadFirstVideoFrame(VideoView videoView) {
            uiHandler = new Handler(Looper.getMainLooper());
            this.videoView = videoView;

            videoView.start();
            videoView.resume();

            uiHandler.post(this);
        }

        /**
         * After this call any run that is still pending returns at once, and no further polls are
         * queued.
         */
        public void stop() {
            videoView = null;
            uiHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (videoView == null) {
                return;
            }

            // If the view is not yet playing, the runnable re-posts itself and checks again on the
            // next pass of the main looper.
            if (videoView.isPlaying()) {
                videoView.seekTo(1);
                videoView.pause();
                // The reference is cleared so that a repeated run exits early.
                videoView = null;
                videoIsReady = true;

                // videoIsReady must already be true here or playVideo(true) is ignored. The pause
                // is posted to the main thread, so the muted preview plays for
                // PREVIEW_IMAGE_VIDEO_PLAY_DURATION ms before pausing.
                muteVolume(true);
                playVideo(true);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The player may have been released meanwhile; setVolume then throws.
                        try {
                            playVideo(false);
                            muteVolume(false);
                        } catch (IllegalStateException e) {
                            Log.e(TAG, "playing video for preview ", e);
                        }
                    }
                }, PREVIEW_IMAGE_VIDEO_PLAY_DURATION);

                videoIsReady = true;
            } else {
                uiHandler.post(this);
            }
        }
    }

    private void muteVolume(boolean mute) {
        if (mediaPlayer != null) {
            if (mute) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
        }
    }

    /**
     * Перематывает видео к старту проигрывания, сдвинутому на миллисекунду
     * @return время старта видео в мс
     */
    private int videoMoveToStart() {
        int videoPlayStart = trimBar.getVideoPlayStart();
        // The 1 ms offset stays within the chosen range, so the frame shown is from inside the
        // trimmed segment.
        videoView.seekTo(videoPlayStart + 1);
        return videoPlayStart;
    }

    private void videoShowStartPaused() {
        int videoPlayStart = videoMoveToStart();
        videoView.pause();
        trimBar.setCurrentProgressVisible(false);
        videoPlaybackButton.setVisibility(View.VISIBLE);
        // The progress Timer stops as well, so it cannot pause the video a second time or keep
        // moving the progress marker.
        cancelVideoProgressChecker();

        if (LOGGING) Log.d(TAG, "videoShowStartPaused start=" + videoPlayStart);
    }

    private void videoShowStartPlay() {
        int videoPlayStart = videoMoveToStart();
        videoView.start();
        trimBar.setCurrentProgressVisible(true);
        videoPlaybackButton.setVisibility(View.GONE);

        // Example: with a trim start of 2000 ms and a duration of 5000, playback stops at or just
        // after 7000 ms.
        int videoStop = videoPlayStart + (int) trimBar.getDuration();
        initVideoProgressChecker(videoStop);

        if (LOGGING) Log.d(TAG, "videoShowStartPlay start=" + videoPlayStart + " stop=" + videoStop);
    }

    /**
     * Any earlier Timer is cancelled first, so only one checker runs at a time. The TimerTask runs
     * on the Timer's own thread, so every UI change is posted to a view.
     */
    private void initVideoProgressChecker(final int stopTime) {
        cancelVideoProgressChecker();
        // The task captures its own Timer rather than the field, so it cancels itself even after
        // the field has been replaced or cleared.
        final Timer checkerTimer = new Timer();
        timer = checkerTimer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (videoView.isPlaying()) {
                    // The stop can be late by up to one 100 ms interval.
                    if (videoView.getCurrentPosition() >= stopTime) {
                        videoView.post(new Runnable() {
                            @Override
                            public void run() {
                                videoShowStartPaused();
                            }
                        });
                    }
                } else {
                    checkerTimer.cancel();
                }

                // This runs on every tick, even when the task has just cancelled its Timer; on the
                // UI thread it either moves the progress marker or pauses at the trim start.
                trimBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView.isPlaying()) {
                            trimBar.setCurrentProgress(videoView.getCurrentPosition());
                        } else {
                            videoShowStartPaused();
                        }
                    }
                });
            }
        }, 0, VIDEO_CHECK_INTERVAL_MS);
    }

    private void cancelVideoProgressChecker() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Receives the trimmed segment when the user confirms, on the click's thread.
     */
    public interface VideoPickerCompleteListener {
        void confirm(VideoSegment videoSegment);
    }

}

/*
 * Drives a square camera screen that takes one photo on a tap, or records up to 10000 ms of video
 * as press-and-hold segments, plays those segments back in order, and composes them into one MP4.
 * A long press starts a VideoRecorder and appends its segment to the shared VideoSegmentsArray.
 * Once the recorder reports RECORDING, a CountDownTimer grows that segment on the SegmentBar until
 * release or until the 10000 ms budget runs out. Tapping a segment starts chained playback polled
 * by a java.util.Timer, and the next button hands the list to VideoComposer while the bar shows
 * progress from 0 to 100. updateRecordingUI reads videoRecorder, videoComposer and the bar's total
 * to pick labels, markers and button layout, so it follows each change to them.
 */
package com.dorvania.videoeditor.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.videoeditor.R;
import com.dorvania.videoeditor.VideoComposer;
import com.dorvania.videoeditor.VideoRecorder;
import com.dorvania.videoeditor.data.VideoSegment;
import com.dorvania.videoeditor.data.VideoSegmentsArray;
import com.dorvania.videoeditor.helpers.CameraUtils;
import com.dorvania.videoeditor.interfaces.ISegmentBarListener;
import com.dorvania.videoeditor.interfaces.IVideoView;
import com.dorvania.videoeditor.views.CameraView;
import com.dorvania.videoeditor.views.ResizableVideoView;
import com.dorvania.videoeditor.views.SegmentBar;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the SegmentBar listener, the VideoComposer event sink and the CameraView state listener,
 * so segment taps, encoding progress and camera readiness all land here and update the same views.
 */
public class CameraSource implements ISegmentBarListener, VideoComposer.Event, CameraView.CameraStateListener {

    private static final String TAG = CameraSource.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Non-null only between a successful startRecordingVideo and stopRecordingVideo; the
     * long-press handler and the touch-up handler use this to tell whether a recording is in
     * progress.
     */
    private VideoRecorder videoRecorder;
    private ResizableVideoView videoView;
    private View nextButton;
    private View cameraWrapper;
    private View videoWrapper;
    private View lowerPanel;
    private View galleryButton;
    private View deleteButton;
    private View progressBar;
    private View takePictureButton;
    private SegmentBar segmentBar;
    private View layoutRoot;
    private CameraView cameraView;
    private VideoSegmentsArray videoSegments;
    /**
     * Non-null from startEncoding until reset; while set, the label reads as encoding and the
     * one-second marker is hidden.
     */
    private VideoComposer videoComposer;
    private CameraSourceListener cameraSourceListener;
    /**
     * Defaults to torch; the value is kept here so cameraReady can apply it again to whichever
     * camera opens next.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_TORCH;
    /**
     * Holds the current playback polling timer so a new playSegment can cancel the previous one
     * before scheduling its own.
     */
    private Timer playTimer;

    private static final int VIDEO_CHECK_INTERVAL_MS = 100;
    private static final int PROGRESS_INTERVAL = 50;
    private static final String VIDEO_OUTPUT_PREFIX = "output";
    private static final String VIDEO_SCRATCH_DIR = "video-scratch";
    private String baseFilePath;
    /**
     * Bound to the main looper so work posted from recorder callbacks, such as starting the
     * CountDownTimer, runs on the UI thread.
     */
    private Handler handler;
    private CountDownTimer videoTimer;
    /**
     * The single segment shown on the bar while encoding; onProgress writes the composer's
     * progress into its duration, against a bar max of 100.
     */
    private VideoSegment progressSegment;
    private static final int INVALID_VIDEO_DURATION = -1;
    /**
     * Held weakly; startEncoding does nothing further if the context has already been collected.
     */
    private WeakReference<Context> contextWeakReference;
    /**
     * Set when encoding starts and cleared on temp-file failure, composer error or completion;
     * callers read it through hasStartedEncoding.
     */
    private boolean isEncoding;

    /**
     * The context is used only to reach the application cache directory when encoding; every view
     * is looked up under layoutRoot.
     */
    public CameraSource(Context context, String filePath,
                        View layoutRoot, VideoSegmentsArray videoSegmentsArray) {
        handler = new Handler(Looper.getMainLooper());
        baseFilePath = filePath;
        this.layoutRoot = layoutRoot;
        contextWeakReference = new WeakReference<>(context);

        videoSegments = videoSegmentsArray;

        // Must run before updateRecordingUI and the next-button wiring, because those use
        // segmentBar, nextButton and the other views that initViews looks up.
        initViews();

        updateRecordingUI();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before encoding so the video view is not reading a segment
                // file while the composer works on the same files.
                stopSegmentPlayback();
                startEncoding();
            }
        });
    }

    public void setCameraSourceListener(CameraSourceListener cameraSourceListener) {
        this.cameraSourceListener = cameraSourceListener;
    }

    // Sets the flash mode
    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
        setFlashModeOnCamera();

    }

    /**
     * Runs on the UI thread, posted by onVideoStateChanged. Any earlier timer is cancelled so only
     * one timer writes to the selected segment.
     */
    private void startTimer() {
        if (videoTimer != null) {
            videoTimer.cancel();
            videoTimer = null;
        }

        // The countdown covers only the budget left. For example, with 3000 ms already on the bar
        // the timer runs for 7000 ms, and on a tick with 5000 ms left the recording segment's
        // duration becomes 7000 - 5000 = 2000.
        final double timeStarted = segmentBar.getTotal();
        final double timeRemaining = 10000.0 - timeStarted;

        videoTimer = new CountDownTimer((long) timeRemaining, PROGRESS_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                int segmentIndex = segmentBar.getSelectedSegment();
                // Index -1 means no segment is selected, for example after stopRecordingVideo has
                // cleared the selection, so late ticks change nothing.
                if (segmentIndex != -1) {
                    VideoSegment segment = videoSegments.get(segmentIndex);
                    segment.duration = (int) (timeRemaining - millisUntilFinished);
                    segmentBar.invalidate();
                }
            }

            // Tops up the last segment by any shortfall left by tick granularity, so the bar ends
            // at exactly 10000. Recording is then disabled and stopped, because the budget is used
            // up.
            @Override
            public void onFinish() {
                double timeRemaining = 10000.0 -
                        segmentBar.getTotal();
                if (timeRemaining > 0) {
                    int segmentIndex = segmentBar.getSelectedSegment();
                    if (segmentIndex != -1) {
                        VideoSegment segment = videoSegments.get(segmentIndex);
                        segment.duration += timeRemaining;
                        segmentBar.invalidate();
                    }
                }
                takePictureButton.setEnabled(false);
                stopRecordingVideo();
            }
        };
        videoTimer.start();
        updateRecordingUI();
    }

    /**
     * Returns 0 when the file is missing or empty, INVALID_VIDEO_DURATION (-1) when the file has
     * no duration metadata, and otherwise the container's duration in milliseconds. Both failure
     * values fall below the 700 ms keep threshold used on touch-up.
     */
    private long getActualDuration(@NonNull String videoFilePath) {
        long actualVideoDuration = 0;

        File file = new File(videoFilePath);
        if (file.exists() && file.length() != 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoFilePath);
            String data = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The retriever is released before parsing, so a NumberFormatException from
            // Long.parseLong cannot leave it unreleased.
            releaseRetriever(retriever);
            // Parse the data value
            actualVideoDuration = data != null ? Long.parseLong(data) : INVALID_VIDEO_DURATION;
        }

        return actualVideoDuration;
    }

    /**
     * Release failures are only logged, so a failed cleanup never interrupts playback or duration
     * checks.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Log.w(TAG, "failed to release metadata retriever", e);
        }
    }

    /**
     * Returns the live list held by this object, so changes made by the caller show up here and on
     * the bar.
     */
    public List<VideoSegment> getVideoSegments() {
        return videoSegments;
    }

    /**
     * Replaces the list and pushes it to the bar, so the bar and this object refer to the same
     * segments.
     */
    public void setVideoSegments(VideoSegmentsArray video_segments) {
        this.videoSegments = video_segments;
        segmentBar.setVideoSegments(video_segments);
    }

    private void initViews() {
        cameraWrapper = layoutRoot.findViewById(R.id.camera_wrapper);
        videoWrapper = layoutRoot.findViewById(R.id.video_wrapper);
        lowerPanel = layoutRoot.findViewById(R.id.camera_lower_panel);
        cameraView = (CameraView) layoutRoot.findViewById(R.id.camera_view);
        progressBar = layoutRoot.findViewById(R.id.videoeditor_progressbar);
        galleryButton = layoutRoot.findViewById(R.id.videoeditor_gallery);
        deleteButton = layoutRoot.findViewById(R.id.videoeditor_delete);
        videoView = (ResizableVideoView) layoutRoot.findViewById(R.id.video_view);
        // Any touch on the playing video stops playback and returns to the camera.
        videoView.setOnTouchListener(videoViewOnTouch);
        nextButton = layoutRoot.findViewById(R.id.next_button);

        // The shared listener forces both wrappers to be square, with height equal to measured
        // width.
        cameraWrapper.addOnLayoutChangeListener(layoutChangeListener);
        videoWrapper.addOnLayoutChangeListener(layoutChangeListener);
        // These listeners consume every touch on the camera area and the lower panel; a
        // finger-down during playback also stops it.
        cameraWrapper.setOnTouchListener(interceptingOnTouchListener);
        lowerPanel.setOnTouchListener(interceptingOnTouchListener);

        takePictureButton = layoutRoot.findViewById(R.id.videoeditor_take_picture);
        // Three listeners share the capture button. A tap takes a photo only when no video exists,
        // a long press starts recording, and touch-up ends the recording.
        takePictureButton.setOnTouchListener(takePictureOnTouch);
        takePictureButton.setOnClickListener(takePictureClick);
        takePictureButton.setOnLongClickListener(takePictureLongClick);
        View switchCameraButton = layoutRoot.findViewById(R.id.camera_switch_button);

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.switchCamera();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Deletion takes two taps. The first tap arms the button and installs deleteCancelOnTouch
        // on the root, so a touch elsewhere disarms it. The second tap deletes the selected
        // segment, which is the last one unless playback selected another.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    deleteSegmentAndUpdateUI(segmentBar.getSelectedSegment());
                    segmentBar.setVideoSegments(videoSegments);
                    if (videoSegments.size() == 0) {
                        v.setSelected(false);
                        setVideoToolbarVisible(false);
                    }
                } else {
                    v.setSelected(true);
                    layoutRoot.setOnTouchListener(deleteCancelOnTouch);
                }
                // Reselects the last segment after either tap; with an empty list this passes -1,
                // so nothing stays selected.
                segmentBar.setSelectedSegment(videoSegments.size() - 1);
                updateRecordingUI();
            }
        });
        segmentBar = (SegmentBar) layoutRoot.findViewById(R.id.video_progress);
        // The bar's maximum is the 10000 ms total recording budget; startEncoding switches it to
        // 100 and the error path and reset switch it back.
        segmentBar.setMax(10000.0);
        segmentBar.setSegmentBarListener(this);

        cameraView.setCameraStateListener(this);
    }

    /**
     * Must be called after setCameraSourceListener, because the listener is used here without a
     * null check when no camera is found.
     */
    public void initCameraCheck() {
        if (!cameraView.hasCamera()) {
            cameraSourceListener.onCameraError();
            //trigger a layout to make sure we pick up changes for onLayout
            layoutRoot.post(new Runnable() {
                @Override
                public void run() {
                    layoutRoot.requestLayout();
                }
            });
        }
    }

    /**
     * Deletes every segment and its non-retained file, clears the composer so the UI leaves the
     * encoding state, and restores the 10000 bar maximum.
     */
    public void reset() {
        deleteAllVideoSegments();
        setVideoToolbarVisible(false);
        videoComposer = null;
        segmentBar.setMax(10000.0);
        updateRecordingUI();
    }

    /**
     * Setup and start video recording.
     */
    private void startRecordingVideo() {
        takePictureButton.setSelected(true);
        setVideoToolbarVisible(true);
        // The recorder starts from its constructor. If it is neither preparing nor recording right
        // afterwards, all UI changes are undone and no segment is added.
        videoRecorder = new VideoRecorder(cameraView, onVideoView, cameraView.getCameraIndex(), baseFilePath);
        if (!videoRecorder.isPreparingOrRecording()) {
            setVideoToolbarVisible(false);
            videoRecorder = null;
            takePictureButton.setSelected(false);
            return;
        }
        videoRecorder.setMaxDuration(10000.0);

        // The new segment is appended and selected, so the CountDownTimer ticks in startTimer
        // write into it.
        VideoSegment videoSegment = videoRecorder.getVideoSegment();
        videoSegments.add(videoSegment);
        segmentBar.setVideoSegments(videoSegments);
        segmentBar.setSelectedSegment(videoSegments.size()-1);
    }

    /**
     * Resyncs the bar after the segment list changed from outside and selects the newest segment.
     */
    public void updateSegmentBarUI() {
        setVideoToolbarVisible(true);
        segmentBar.setVideoSegments(videoSegments);
        segmentBar.setSelectedSegment(videoSegments.size() - 1);
        segmentBar.invalidate();
    }

    private void setVideoToolbarVisible(boolean visible) {
        View videoToolbar = (View) layoutRoot.findViewById(R.id.video_toolbar);
        videoToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Stop video recording.
     */
    private void stopRecordingVideo() {
        // Cancelled before the recorder stops, so no later tick or onFinish changes the segment
        // after it is closed.
        if (videoTimer != null) {
            videoTimer.cancel();
        }

        if (videoRecorder != null) {
            videoRecorder.stopRecording();
            videoRecorder = null;
        }
        // Clearing the selection here means callers that still need the recorded segment must read
        // its index before calling this, as takePictureOnTouch does.
        segmentBar.setSelectedSegment(-1);
        updateRecordingUI();

        takePictureButton.setSelected(false);
    }

    /**
     * Update the UI to look correct for the current recording state
     */
    public void updateRecordingUI() {
        // The bar's running total drives every decision below: 0 means no footage yet, below 1000
        // means more footage is needed, and 1000 or more allows moving on.
        double timeUsed = segmentBar.getTotal();
        updateTakePictureLabel(timeUsed);
        setSegmentBarMarkers(timeUsed);
        updateNextButton(timeUsed);
        layoutGalleryAndDeleteButtons(timeUsed);
        segmentBar.invalidate();
    }

    /**
     * Update the next button to look correct for the current recording state
     */
    private void updateNextButton(double timeUsed) {
        boolean enabled = timeUsed >= 1000.0;
        nextButton.setEnabled(enabled);
    }

    /**
     * Update the TakePicture label to look correct for the current recording state
     */
    private void updateTakePictureLabel(final double timeUsed) {
        TextView takePictureLabel = (TextView) layoutRoot.findViewById(R.id.videoeditor_take_picture_label);
        View live_view_controls = layoutRoot.findViewById(R.id.camera_live_view_controls);
        String label;
        Context context = takePictureLabel.getContext();
        // Checks run in priority order: encoding, then playback, then an active recording, then
        // the amount of footage. An encoding label therefore wins even while video is playing.
        if (videoComposer != null) {
            label = context.getString(R.string.videoeditor_encoding);
        } else if (videoView.isPlaying()) {
            label = context.getString(R.string.videoeditor_tap_to_stop);
        } else if (videoRecorder != null && videoRecorder.isPreparingOrRecording()) {
            // During recording the gallery, delete and live-view controls are also hidden,
            // matching layoutGalleryAndDeleteButtons.
            label = getTakePictureLabel(context, videoRecorder.getRecorderState());
            galleryButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            live_view_controls.setVisibility(View.GONE);
        } else if (timeUsed == 0) {
            label = context.getString(R.string.videoeditor_take_photo);
        } else if (timeUsed < 1000.0) {
            label = context.getString(R.string.videoeditor_keep_going);
        } else {
            label = context.getString(R.string.videoeditor_tap_next);
        }

        takePictureLabel.setText(label);
    }

    /**
     * Returns null for any recorder state other than PREPARING or RECORDING, which setText then
     * shows as an empty label.
     */
    private String getTakePictureLabel(Context context, final VideoRecorder.RecorderState recorderState) {
        String label = null;
        switch (recorderState) {
            case PREPARING:
                label = context.getString(R.string.videoeditor_preparing);
                break;
            case RECORDING:
                label = context.getString(R.string.videoeditor_recording);
                break;
            default:
                break;
        }

        return label;
    }

    /**
     * Update the segment bar to look correct for the current recording state
     */
    private void setSegmentBarMarkers(final double timeUsed) {
        List<Float> markers = new ArrayList<>(1);
        // The marker value 0.1 is 1000 divided by the 10000 maximum. It is shown only until the
        // total reaches 1000 and never while encoding.
        if (timeUsed < 1000.0 && videoComposer == null) {
            markers.add(0.1f);
        }
        segmentBar.setMarkers(markers);
    }

    /**
     * Update the buttons to look correct for the current recording state
     */
    @SuppressLint("InlinedApi")
    private void layoutGalleryAndDeleteButtons(final double timeUsed) {
        RelativeLayout.LayoutParams galleryButtonLayout = ((RelativeLayout.LayoutParams) galleryButton.getLayoutParams());
        View live_view_controls = layoutRoot.findViewById(R.id.camera_live_view_controls);
        int currentApiVersion = Build.VERSION.SDK_INT;
        // While recording, only the capture button stays visible.
        if (videoRecorder != null && videoRecorder.isPreparingOrRecording()) {
            galleryButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            live_view_controls.setVisibility(View.GONE);
        } else if (timeUsed == 0) {
            // With no footage, the gallery button sits left of the capture button; a rule value of
            // 0 clears the opposite alignment so the two placements never combine.
            galleryButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            galleryButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            // Start and end rules exist only from API 17, so older devices get just the left and
            // right rules.
            if (currentApiVersion >= 17) {
                galleryButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                galleryButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
            }
            galleryButtonLayout.addRule(RelativeLayout.LEFT_OF, R.id.videoeditor_take_picture);
            galleryButtonLayout.addRule(RelativeLayout.RIGHT_OF, 0);
            deleteButton.setVisibility(View.GONE);
            galleryButton.setVisibility(View.VISIBLE);
            live_view_controls.setVisibility(View.VISIBLE);
        } else {
            // Once footage exists, the gallery button moves to the right of the capture button and
            // the delete button is shown.
            galleryButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            galleryButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            if (currentApiVersion >= 17) {
                galleryButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                galleryButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            }
            galleryButtonLayout.addRule(RelativeLayout.LEFT_OF, 0);
            galleryButtonLayout.addRule(RelativeLayout.RIGHT_OF, R.id.videoeditor_take_picture);
            deleteButton.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.VISIBLE);
            live_view_controls.setVisibility(View.VISIBLE);
        }
        // The params object was changed in place; setting it again makes the button lay out with
        // the new rules.
        galleryButton.setLayoutParams(galleryButtonLayout);
    }

    /**
     * Delete all segments.  This is used by reset
     */
    private void deleteAllVideoSegments() {
        if (!videoSegments.isEmpty()) {
            int deleteSegmentId;
            // Walks from the last index down, because each removal shifts later elements; counting
            // up would skip segments.
            for (deleteSegmentId = videoSegments.size() - 1;
                 deleteSegmentId >= 0;
                 deleteSegmentId--) {

                deleteSegment(deleteSegmentId);
            }
            segmentBar.resetSegmentBar();
        }

    }

    /**
     * Delete segment at delete segment id, then update the UI
     */
    private void deleteSegmentAndUpdateUI(int deleteSegmentId) {
        // Playback is stopped first so the video view is not reading a file that is about to be
        // deleted.
        if (videoView.isPlaying()) {
            stopSegmentPlayback();
        }
        deleteSegment(deleteSegmentId);

        deleteButton.setSelected(false);
    }

    /**
     * Delete the segment at deleteSegmentId
     */
    private void deleteSegment(int deleteSegmentId) {
        // Index -1 (no selection) is ignored, so a delete tap with nothing selected changes
        // nothing.
        if (deleteSegmentId != -1) {
            VideoSegment segment = videoSegments.get(deleteSegmentId);
            // Segments marked retainSourceFile keep their file on disk; only the list entry is
            // removed.
            if (!segment.retainSourceFile) {
                File file = new File(segment.sourceUri);
                file.delete();
            }
            videoSegments.remove(deleteSegmentId);

            segmentBar.setVideoSegments(videoSegments);
            double totalTime = segmentBar.getTotal();
            // After a deletion frees time, the capture button is enabled again whenever the total
            // is within the 10000 budget.
            takePictureButton.setEnabled(totalTime <= 10000.0);
        }
    }

    @Override
    public void onSegmentTouch(int segmentId, int time) {
        final VideoSegment segment = videoSegments.get(segmentId);
        if (segment != null) {
            if (segmentId == videoSegments.size() - 1) {
                deleteButton.setSelected(true);
            }
            takePictureButton.setEnabled(false);

            playSegment(segmentId);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the camera area's space in the layout while the video view
     * is shown in its place.
     */
    public void setCameraViewMode(boolean cameraViewMode) {
        cameraWrapper.setVisibility(cameraViewMode ? View.VISIBLE : View.INVISIBLE);
        cameraView.setVisibility(cameraViewMode ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Set the mode of the buttons below the video view to "playback mode".  This
     * means that they shouldn't be functional because the user is in playback mode.
     */
    private void setPlaybackMode(final boolean playbackMode) {
        // The controls are dimmed to half opacity and disabled, so recording, deleting or opening
        // the gallery cannot start during playback.
        videoWrapper.setVisibility(playbackMode ? View.VISIBLE : View.INVISIBLE);
        View controlsWrapper = layoutRoot.findViewById(R.id.videoeditor_controls);
        controlsWrapper.setAlpha(playbackMode ? 0.5f : 1.0f);

        takePictureButton.setEnabled(!playbackMode);
        deleteButton.setEnabled(!playbackMode);
        galleryButton.setEnabled(!playbackMode);
    }

    /**
     * Plays the selected segment
     */
    private void playSegment(int playSegmentId) {
        segmentBar.invalidate();
        TextView takePictureLabel = (TextView) layoutRoot.findViewById(R.id.videoeditor_take_picture_label);
        takePictureLabel.setText(takePictureLabel.getContext().getString(R.string.videoeditor_tap_to_stop));

        final VideoSegment segment = videoSegments.get(playSegmentId);
        if (segment != null) {
            setPlaybackMode(true);
            setCameraViewMode(false);
            // Stops the previous segment before the view is reconfigured, so chained calls from
            // playNextSegmentOrStop start cleanly.
            videoView.stopPlayback();
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Natural end of the file continues the chain, as the progress checker does
                    // when the segment's stop point is reached.
                    playNextSegmentOrStop();
                }
            });

            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(segment.sourceUri);
            final String video_width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            final String video_height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            final String video_rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            releaseRetriever(metaRetriever);
            if (video_width != null && video_height != null) {
                int video_rotation_int = 0;
                if (video_rotation != null) {
                    video_rotation_int = Integer.parseInt(video_rotation);
                }
                // A rotation of 90 or 270 means the stored frame is sideways, so width and height
                // are swapped. For example, 1920x1080 at 90 degrees is sized as 1080 wide by 1920
                // tall.
                if (video_rotation_int == 90 || video_rotation_int == 270) {
                    videoView.setRatioSize(Integer.parseInt(video_height), Integer.parseInt(video_width), layoutRoot.getWidth());
                } else {
                    videoView.setRatioSize(Integer.parseInt(video_width), Integer.parseInt(video_height), layoutRoot.getWidth());
                }
            }
            // Once prepared, the player seeks to the segment's start and plays to start plus
            // duration. For example, timeStart 500 and duration 2000 give a stop point of 2500 ms.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.setRatioSize(mp.getVideoWidth(), mp.getVideoHeight(), layoutRoot.getWidth());
                    videoView.seekTo(segment.timeStart);
                    videoView.start();
                    int stopPoint = segment.timeStart + (int) segment.duration;
                    initVideoProgressChecker(stopPoint);
                }
            });
            videoView.setVideoPath(segment.sourceUri);
            // The selected index doubles as the playback cursor that playNextSegmentOrStop
            // advances.
            segmentBar.setSelectedSegment(playSegmentId);
        }
    }

    private void stopSegmentPlayback() {
        videoView.stopPlayback();
        // Clears the video source so the view drops the segment file before the camera is shown
        // again.
        videoView.setVideoURI(null);
        setCameraViewMode(true);
        setPlaybackMode(false);

        // An armed delete button keeps the played segment selected, so the next delete tap removes
        // that segment rather than nothing.
        if (!deleteButton.isSelected()) {
            segmentBar.setSelectedSegment(-1);
        }

        double totalTime = segmentBar.getTotal();
        // Uses a strict comparison here, unlike deleteSegment, so a bar filled to exactly 10000
        // keeps recording disabled.
        takePictureButton.setEnabled(totalTime < 10000.0);

        segmentBar.invalidate();
        updateRecordingUI();
    }

    /**
     * Spawns a timer that checks the playback position.  Once stopTime is reached,
     * playNextSegmentOrStop is called; when the video is no longer playing, the timer is cancelled
     */
    private void initVideoProgressChecker(final int stopTime) {
        cancelVideoProgressChecker();
        // java.util.Timer runs its task on a background thread, so the switch to the next segment
        // is posted back to the view's UI thread. The position is checked every 100 ms, starting
        // at once.
        final Timer timer = new Timer();
        playTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean isPlaying = false;
                try {
                    // isPlaying can throw once the player behind the view is released; that case
                    // counts as not playing.
                    isPlaying = videoView.isPlaying();
                } catch (IllegalStateException e) {
                    // do nothing.  This just means that the video has already been released
                }
                if (isPlaying) {
                    if (videoView.getCurrentPosition() >= stopTime) {
                        videoView.post(new Runnable() {
                            @Override
                            public void run() {
                                playNextSegmentOrStop();
                            }
                        });
                    }
                } else {
                    // The timer stops itself as soon as the video is no longer playing, so a
                    // stopped or finished playback leaves no polling behind.
                    timer.cancel();
                }
            }
        }, 0, VIDEO_CHECK_INTERVAL_MS);
    }

    /**
     * Advances from the selected segment to the next one, or returns to the camera after the last.
     * With no selection (-1) it does nothing, which ends a stale chain.
     */
    private void playNextSegmentOrStop() {
        int curSegment = segmentBar.getSelectedSegment();
        if (curSegment != -1) {
            if (curSegment < videoSegments.size() - 1) {
                curSegment++;
                playSegment(curSegment);
            } else {
                stopSegmentPlayback();
            }
        }
    }

    /**
     * Kill the video progress timer
     */
    private void cancelVideoProgressChecker() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    /**
     * Makes the view square: whenever the measured width differs from the set height, the height
     * is set to the width. The guard avoids a new layout pass when they already match.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            int width = view.getMeasuredWidth();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            //sets the height
            if (width != layoutParams.height) {
                layoutParams.height = width;
                view.setLayoutParams(layoutParams);
            }
        }
    };

    /**
     * Installed only while the delete button is armed. The first finger-up on the root disarms it
     * and removes this listener, and every touch is consumed.
     */
    private final View.OnTouchListener deleteCancelOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                deleteButton.setSelected(false);
                layoutRoot.setOnTouchListener(null);
            }
            return true;
        }
    };

    /**
     * Always returns true, so touches on these panels never reach views behind them.
     */
    private final View.OnTouchListener interceptingOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN &&
                    videoView.getVisibility() == View.VISIBLE &&
                    videoView.isPlaying()) {
                stopSegmentPlayback();
            }
            return true;
        }
    };

    private IVideoView onVideoView = new IVideoView() {
        @Override
        public void onVideoStateChanged(VideoRecorder.RecorderState state) {
            // Only the RECORDING state starts the countdown, so time spent preparing is not
            // counted against the budget. The post moves the timer start onto the main looper.
            if (state == VideoRecorder.RecorderState.RECORDING) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startTimer();
                    }
                });
            }
        }
    };

    private final View.OnClickListener takePictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Photos can be taken only before any video exists; once segments are recorded, a
            // plain tap on the capture button does nothing.
            if (videoSegments == null || videoSegments.isEmpty()) {
                takePicture();
            }
        }
    };

    private final View.OnLongClickListener takePictureLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            boolean handled = false;
            // The null-recorder check stops a second long press from starting a new recording over
            // the current one.
            if (cameraView.hasCamera() && videoRecorder == null) {
                startRecordingVideo();
                updateRecordingUI();
                handled = true;
            }
            return handled;
        }
    };

    private final View.OnTouchListener takePictureOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;
            // Acts only on the finger-up that ends an active recording; returning true consumes
            // that event, so it does not also count as a click.
            if (event.getAction() == MotionEvent.ACTION_UP && videoRecorder != null && videoRecorder.isPreparingOrRecording()) {
                // Read before stopRecordingVideo, which clears the bar's selection to -1.
                int selectedSegment = segmentBar.getSelectedSegment();
                stopRecordingVideo();
                VideoSegment videoSegment = videoSegments.get(selectedSegment);
                long actualDuration = getActualDuration(videoSegment.sourceUri);
                if (actualDuration == INVALID_VIDEO_DURATION) {
                    Log.w(TAG, "recorded video file was invalid, file " + videoSegment.sourceUri + ", time" + videoSegment.duration);
                    // Notify user that the video they took is not valid
                    Toast.makeText(v.getContext(), R.string.videoeditor_record_error, Toast.LENGTH_SHORT).show();
                }

                // Missing, empty, unreadable (-1) or sub-700 ms recordings are dropped from the
                // list. Longer ones replace the timer estimate with the file's real duration.
                if (actualDuration < 700.0) {
                    // If the video duration was too short
                    videoSegments.remove(videoSegment);
                    segmentBar.setVideoSegments(videoSegments);
                } else {
                    // Set the exact valid time
                    videoSegments.get(selectedSegment).duration = actualDuration;

                    // Update the UI in case it did not already
                    updateRecordingUI();
                }
                segmentBar.invalidate();
                handled = true;
            }
            return handled;
        }
    };

    private final View.OnTouchListener videoViewOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (videoView != null && videoView.isPlaying()) {
                stopSegmentPlayback();
            }
            return true;
        }
    };

    /**
     * Turns the segment bar into a progress display: its maximum becomes 100 and its only segment
     * is progressSegment, which onProgress fills. The composer reports back through onProgress,
     * onError and onComplete on this object.
     */
    private void startEncoding() {
        isEncoding = true;
        List<VideoSegment> clips = getVideoSegments();
        Context context = contextWeakReference.get();
        if (context != null) {
            List<VideoSegment> encodingSegments = new ArrayList<>(1);
            progressSegment = new VideoSegment();
            encodingSegments.add(progressSegment);
            segmentBar.setMax(100);
            segmentBar.setVideoSegments(encodingSegments);

            Application application = ((Application) context.getApplicationContext());

            File outputFile;

            // Output goes to a fresh uniquely named .mp4 in the cache's scratch directory.
            File tempDir = new File(application.getCacheDir(), VIDEO_SCRATCH_DIR);
            ensureDir(tempDir);
            try {
                outputFile = File.createTempFile(VIDEO_OUTPUT_PREFIX, ".mp4", tempDir);
            } catch (IOException e) {
                Log.e(TAG, "failed to create video temp file", e);
                isEncoding = false;
                segmentBar.setMax(10000.0);
                segmentBar.setVideoSegments(videoSegments);
                updateRecordingUI();
                cameraSourceListener.onVideoError();
                return;
            }

            videoComposer = new VideoComposer(application, clips);
            // updateRecordingUI runs after the composer is set, so the label switches to encoding
            // and the one-second marker is removed.
            videoComposer.createFromSegments(outputFile, this);
            updateRecordingUI();
            startProgressBar();
        }
    }

    private void ensureDir(File tempDir) {
        if (!tempDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            tempDir.mkdirs();
        }
    }

    /**
     * Hides the recording controls while the progress bar is shown; stopProgressBar brings back
     * capture and gallery but not delete.
     */
    private void startProgressBar() {
        takePictureButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        galleryButton.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
    }

    private void stopProgressBar() {
        takePictureButton.setVisibility(View.VISIBLE);
        galleryButton.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Take picture, crop it to square, then return to caller
     */
    private void takePicture() {

        // There's nothing we need to do with the shutter, so this is a no-op callback.
        Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                // Do nothing.
            }
        };

        CameraView.PictureTakenListener pictureTakenCallback = new CameraView.PictureTakenListener() {
            @Override
            public void onPictureTaken(final Bitmap pictureBitmap, Camera camera) {
                // Crop the returned image to a square
                int cropSize = Math.min(pictureBitmap.getWidth(), pictureBitmap.getHeight());
                int imageSize = Math.min(cropSize, 1080);
                Bitmap outputImage = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(outputImage);
                Matrix transformMatrix = new Matrix();

                int currentCamera = cameraView.getCameraIndex();
                int xOffset = 0, yOffset = 0;
                int rotation = CameraUtils.getCameraRotation(currentCamera);
                // The offsets choose which corner of the frame the square comes from before
                // rotating. For a 4000x3000 frame, rotation 180 gives xOffset 1000 and yOffset 0.
                if (rotation == 90) {
                    yOffset = pictureBitmap.getHeight() - cropSize;
                } else if (rotation == 180) {
                    xOffset = pictureBitmap.getWidth() - cropSize;
                    yOffset = pictureBitmap.getHeight() - cropSize;
                } else if (rotation == 270) {
                    xOffset = pictureBitmap.getWidth() - cropSize;
                }
                transformMatrix.postTranslate(-xOffset, -yOffset);
                // Rotates about the centre of the crop square so the rotated crop stays in the
                // canvas's top-left area before scaling.
                transformMatrix.postRotate(CameraUtils.getCameraRotation(currentCamera), cropSize / 2,
                        cropSize / 2);

                // Mirror the image if the front facing camera is set
                if (currentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    transformMatrix.postScale(-1, 1, cropSize / 2, cropSize / 2);
                }

                // Scale image down to at most 1080 pixels
                float scale = (float) imageSize / (float) cropSize;
                // Scaling is applied last, about the origin, so the whole crop square shrinks into
                // the imageSize canvas.
                transformMatrix.postScale(scale, scale);
                canvas.drawBitmap(pictureBitmap, transformMatrix, null);
                // The listener must finish with the bitmap before returning, because it is
                // recycled right after this call.
                cameraSourceListener.onPictureComplete(outputImage);

                // dispose of resources
                outputImage.recycle();
            }
        };

        // The picture callback crops the result and passes it to the listener; the shutter
        // callback exists only to satisfy the call.
        cameraView.takePicture(shutterCallback, pictureTakenCallback);
    }

    /**
     * Deletes the source files of all segments that are not marked with retainSourceFile.
     */
    public void cleanUp() {
        // Only files are deleted; the segment list itself is left unchanged.
        for (VideoSegment videoSegment : videoSegments) {
            if (videoSegment.sourceUri != null && !videoSegment.retainSourceFile) {
                File segmentSource = new File(videoSegment.sourceUri);
                segmentSource.delete();
            }
        }
    }

    // Video encoding callbacks
    @Override
    public void onProgress(double progress) {
        // progress is written straight into the progress segment, measured against the bar maximum
        // of 100 that startEncoding set.
        progressSegment.duration = progress;
        segmentBar.invalidate();
    }

    @Override
    public void onError() {
        isEncoding = false;
        // Segment files that are not retained are deleted even though encoding failed.
        cleanUp();
        Log.e(TAG, "Video generation failed!");
        // If the progress bar still has a context, run the error handling on the UI thread.
        Activity activity = (Activity) progressBar.getContext();
        // The UI changes are posted to the activity's UI thread, since this callback may arrive on
        // a worker thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopProgressBar();
                    cameraSourceListener.onVideoError();
                }
            });
        }
    }

    @Override
    public void onComplete(String generatedFileName) {
        isEncoding = false;
        // Non-retained segment source files are deleted once the composed file exists; the
        // generated path is then passed to the listener.
        cleanUp();
        Log.d(TAG, "Video generated!");
        stopProgressBar();
        cameraSourceListener.onVideoComplete(generatedFileName);
    }

    public boolean isFlashSupported() {
        return cameraView.isFlashSupported();
    }

    public boolean hasStartedEncoding() {
        return isEncoding;
    }

    /**
     * Runs when the camera opens, including after a switch, so the stored flash mode is applied to
     * each new camera.
     */
    @Override
    public void cameraReady() {
        setFlashModeOnCamera();
        if (cameraSourceListener != null) {
            cameraSourceListener.onCameraReady();
        }
    }

    private void setFlashModeOnCamera() {
        // Does nothing when the device has no flash or no camera is open, so flashMode may be
        // stored without being applied yet.
        if (isFlashSupported() && cameraView.hasCamera()) {
            Camera.Parameters parameters = cameraView.getCamera().getParameters();
            parameters.setFlashMode(flashMode);
            cameraView.getCamera().setParameters(parameters);
        }
    }

    public void onResume() {
        cameraView.onResume();
    }

    public void onPause() {
        cameraView.onPause();
    }

    /**
     * Callbacks to the host screen: a square photo, the composed video path, encoding or temp-file
     * errors, a missing camera, and camera readiness.
     */
    public interface CameraSourceListener {
        void onPictureComplete(final Bitmap pictureBitmap);

        void onVideoComplete(final String generatedVideoPath);

        void onVideoError();

        void onCameraError();

        void onCameraReady();
    }
}

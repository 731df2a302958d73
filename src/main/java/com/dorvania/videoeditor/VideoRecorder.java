/*
 * Records one camera clip to a new MP4 file, starting as soon as it is constructed. The file goes
 * in a recording directory under the given path, and its path is stored in the segment's
 * sourceUri. The state becomes PREPARING once MediaRecorder starts and RECORDING only when a file
 * observer on that directory sees the file reach a minimum size; stopRecording tears the recorder
 * down, marks it STOPPED and returns the segment. Each state change is reported to the listener.
 */
package com.dorvania.videoeditor;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.FileObserver;
import android.util.Log;

import com.dorvania.videoeditor.data.VideoSegment;
import com.dorvania.videoeditor.helpers.CameraUtils;
import com.dorvania.videoeditor.interfaces.ICameraView;
import com.dorvania.videoeditor.interfaces.IVideoView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoRecorder {

	private final static String TAG = VideoRecorder.class.getSimpleName();

    private static final String VIDEO_RECORDING_DIR = "recordings";
	private static final boolean DEBUG = false;
	/**
	 * 8 * 1024 = 8192 bytes: the file size taken as proof that data is being written.
	 */
	private static final int MIN_FILE_LENGTH_RECORDING_STARTED = 8 * 1024;

	public enum RecorderState {
		FAILED, PREPARING, RECORDING, STOPPED
    }

	private ICameraView cameraView;
	private MediaRecorder mMediaRecorder;
	private VideoSegment videoSegment;
	private double maxDuration;
	private IVideoView videoListener;
    private RecorderState recorderState;
    private int cameraIndex;

	/**
	 * Watches the recording directory; created in initVideoRecorder and watched only while
	 * recording.
	 */
	private VideoFileObserver videoFileObserver;

	public VideoRecorder(ICameraView preview, IVideoView listener, int cameraIndex, String appFilePath) {
		mMediaRecorder = new MediaRecorder();
		videoSegment = new VideoSegment();
		// Still 0 when the constructor reaches startRecording, which passes it to
		// MediaRecorder.setMaxDuration, where zero means no limit.
		maxDuration = 0.0d;

		videoListener = listener;
		cameraView = preview;
		this.cameraIndex = cameraIndex;
		// Recording starts only when a camera is available; otherwise the state is already FAILED.
		if (initVideoRecorder(appFilePath)) startRecording();
	}

	public VideoSegment getVideoSegment() {
		return videoSegment;
	}

	public void setMaxDuration(double maxDuration) {
		this.maxDuration = maxDuration;
	}

	/**
	 * Synchronized on the recorder, the same monitor the file observer locks, so its check-and-set
	 * cannot interleave with other state changes. The listener is called while the lock is held,
	 * on whichever thread changed the state, including the observer's.
	 */
	private synchronized void setRecorderState(RecorderState state) {
		recorderState = state;
		if (videoListener != null)
			videoListener.onVideoStateChanged(state);
	}

	public RecorderState getRecorderState() {
		return recorderState;
	}

	public boolean isPreparingOrRecording() {
		return recorderState == RecorderState.PREPARING || recorderState == RecorderState.RECORDING;
	}

	/** 
	 * Initialize the video recorder
	 *
	 * */
	private boolean initVideoRecorder(String appFilesPath) {
		boolean ok = false;
		// Without a camera the recorder is released, so this instance cannot record.
		if( cameraView == null || cameraView.getCamera() == null){
            mMediaRecorder.release();
            setRecorderState(RecorderState.FAILED);
		} else {
            // Prepare the directory to save the videos
            File fileDir = new File(appFilesPath, VIDEO_RECORDING_DIR);
            // mkdir creates only the last directory and its result is ignored, so appFilesPath
            // must already exist.
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }

            videoFileObserver = new VideoFileObserver(fileDir.getAbsolutePath());

            // Create the file name
            String fileName = "yubl" + System.currentTimeMillis() + Constants.EXTENSION_MP4_VIDEO;

            File recordFile = new File(fileDir, fileName);
            // The same path is later given to setOutputFile, so the segment points at the recorded
            // file.
            videoSegment.sourceUri = recordFile.getAbsolutePath();
            ok = true;
        }
		return ok;
	}

	// Observe the recording directory, configure the media recorder and start recording
	private void startRecording() {
		// Watching begins before the recorder writes, so the early MODIFY events reach the
		// observer.
		videoFileObserver.startWatching();
		Camera camera = cameraView.getCamera();
		if( camera != null) {
			// Parameters are read before unlock hands the camera to MediaRecorder; every failure
			// path below calls lock to take it back.
			Camera.Parameters parameters = camera.getParameters();
            camera.unlock();
			mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mediaRecorder, int what, int extra) {
					Log.e(TAG, String.format("Media Recorder error: what=%d, extra=%d", what, extra));
				}
			});
			// MediaRecorder requires this order: sources before setOutputFormat, encoders after
			// it, and size, bit rate and output file before prepare.
			mMediaRecorder.setPreviewDisplay(cameraView.getHolder().getSurface());
			mMediaRecorder.setCamera(camera);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

			// Get the video parameters
            CamcorderProfile profile = CamcorderProfile.get(cameraIndex, CamcorderProfile.QUALITY_HIGH);
            List<Camera.Size> supportedVideoSizes = parameters.getSupportedVideoSizes();
            // getSupportedVideoSizes returns null when the camera has no separate video sizes, so
            // preview sizes are used instead.
            if (supportedVideoSizes == null) {
                supportedVideoSizes = parameters.getSupportedPreviewSizes();
            }

            // Preview aspect ratio, for example 1280x720 gives about 1.78, passed with
            // TARGET_VIDEO_SIZE to pick the frame size.
            double previewRatio = (double) parameters.getPreviewSize().width / (double) parameters.getPreviewSize().height;
            Camera.Size videoSize = CameraUtils.getFrameSizeByRatio(supportedVideoSizes, previewRatio, Constants.TARGET_VIDEO_SIZE);
            // With no usable size the recorder is released, the camera relocked and watching
            // stopped.
            if( videoSize == null){
                Log.e(TAG, "Unable to get video frame size");
                mMediaRecorder.release();
                camera.lock();
                videoFileObserver.stopWatching();
            } else {
                mMediaRecorder.setVideoSize(videoSize.width, videoSize.height);
                mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
                mMediaRecorder.setOutputFile(videoSegment.sourceUri);
                mMediaRecorder.setMaxDuration((int) maxDuration);
                boolean started = false;
                try {
                	// The orientation hint must be set before prepare, and prepare must come
                	// before start; an exception from any of the three leaves started false.
                	mMediaRecorder.setOrientationHint(CameraUtils.getCameraRotation(cameraIndex));
                    mMediaRecorder.prepare();
                    mMediaRecorder.start();
                    started = true;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "IllegalStateException preparing MediaRecorder.", e);
                } catch (IOException e) {
                    Log.e(TAG, "IOException preparing MediaRecorder.", e);
                } catch(Exception e){
                    Log.e(TAG, "Unknown exception preparing MediaRecorder.", e);
                }

                // A started recorder is only PREPARING; the observer moves it to RECORDING once
                // the file has grown.
                if (started) {
                    setRecorderState(RecorderState.PREPARING);
                } else {
                    mMediaRecorder.release();
                    camera.lock();
                    videoFileObserver.stopWatching();
                    setRecorderState(RecorderState.FAILED);
                }
            }
		}
	}

	public VideoSegment stopRecording() {
		VideoSegment videoSegment = null;
		// Returns null unless the recorder is preparing or recording, so a second call or a failed
		// start yields nothing.
		if( !isPreparingOrRecording()) return videoSegment;

		// Each teardown step has its own try, so a failing stop, which MediaRecorder throws for
		// example when no data was recorded, still lets reset and release run.
		try {
			mMediaRecorder.stop();
		} catch (Exception e) {
			Log.e(TAG, "Stopping recording", e);
		}
		try {
			mMediaRecorder.reset();
		} catch (Exception e) {
			Log.e(TAG, "Resetting recorder", e);
		}
		try {
			mMediaRecorder.release();
		} catch (Exception e) {
			Log.e(TAG, "Releasing recorder", e);
		}

		setRecorderState(RecorderState.STOPPED);
		// Restarts the camera view's preview callback once the recorder is gone.
		cameraView.startPreviewCallback();
		videoFileObserver.stopWatching();
		videoSegment = this.videoSegment;
		return videoSegment;
	}


	/**
	 * Turns the first large enough write to the recording file into the change from PREPARING to
	 * RECORDING.
	 */
	public class VideoFileObserver extends FileObserver {

		private String path;
		private boolean modified = false;

		public VideoFileObserver(String path) {
			super(path);
			this.path = path;
		}

		@Override
		public void onEvent(int event, String file) {
			// Events without a file name are ignored.
			if( file == null) return;
			// Only MODIFY events count, and once modified is set all further events are skipped.
			if ((event & FileObserver.MODIFY) != 0 && !modified) {
				final File newFile = new File(path, file);
				// The file must hold at least 8192 bytes, so early small writes do not count.
				if( newFile.length() >= MIN_FILE_LENGTH_RECORDING_STARTED){
					// The state is rechecked under the recorder's lock, so a state set elsewhere
					// in between, such as FAILED or STOPPED, is not overwritten with RECORDING.
					synchronized (VideoRecorder.this) {
						if (recorderState == RecorderState.PREPARING) {
							modified = true;
							setRecorderState(RecorderState.RECORDING);
						}
					}
				}
			}

		}
	}

}

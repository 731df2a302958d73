/*
 * Shows a camera screen built from the camera_interface layout, leaves capture and recording to
 * CameraSource, and forwards its callbacks (picture, video, errors) to the host activity through
 * CameraFragmentInterface. newInstance supplies the segment list, a video path and an image path;
 * if either path is set, the retake/preview layout replaces the live controls. cameraSource exists
 * only after init has run from onCreateView, and onResume, onPause, the button handlers and
 * refreshLayout use it without a null check. Flash state is kept both on the toggle view's tag and
 * in lastFlashState, so setupFlash can reapply it whenever the camera becomes ready again.
 */
package com.dorvania.videoeditor.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvania.videoeditor.R;
import com.dorvania.videoeditor.VideoComposer;
import com.dorvania.videoeditor.controllers.CameraSource;
import com.dorvania.videoeditor.data.VideoSegment;
import com.dorvania.videoeditor.data.VideoSegmentsArray;
import com.dorvania.videoeditor.views.delegate.DelegatableView;
import com.dorvania.videoeditor.views.delegate.DelegateView;

import java.io.File;

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must
 * implement the {@link CameraFragmentInterface} interface
 * to handle interaction events.
 * Use the {@link CameraFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CameraFragment extends Fragment implements CameraSource.CameraSourceListener {

    private static final String TAG = CameraFragment.class.getSimpleName();
    /**
     * Created in init with the layout root and the segment list; it reports back through the
     * CameraSourceListener methods of this class.
     */
    private CameraSource cameraSource;

    /**
     * Every call from this fragment to its activity goes through these methods after an instanceof
     * check; an activity that does not implement them only causes an error log.
     */
    public interface CameraFragmentInterface {
        public void onVideoCreationComplete(String video);
        public void onPictureTakingComplete(Bitmap image);
        public void onVideoError();
        public void onCameraError();
        public void onCameraClose();
        public void onCameraRetake();
        public void onVideoDeleted();

        /**
         * Supplies the source for the layout's DelegateView; setupDelegateView casts the result to
         * View, so it has to be one.
         */
        DelegatableView getDelegatableView();

        /**
         * Receives the milliseconds still available under the 10 second total, and is called only
         * when that amount is above zero.
         */
        public void onOpenGallery(double durationAllowed);
    }

    private ViewGroup layoutRoot;
    /**
     * Segments recorded so far; the same list is handed to cameraSource and summed against the
     * limit in the gallery handler.
     */
    private VideoSegmentsArray videoSegments;

    /**
     * Boxed so that null means flash was never toggled; setupFlash treats that as off.
     */
    private Boolean lastFlashState;
    private ImageView toggleFlash;

    /**
     * A non-empty imagePath or videoPath means media has been taken; both are cleared on retake,
     * delete and reset.
     */
    private String imagePath;
    private String videoPath;
    private String yublOutputPath;

    private static final String ARG_SEGMENTS = "segments";
    private static final String ARG_BITMAP   = "bitmap";
    private static final String ARG_VIDEO    = "video";

    public CameraFragment() {
    }

    /**
     * @return A new instance of CameraFragments
     */
    public static CameraFragment newInstance(VideoSegmentsArray videoSegments, String videoPath, String imagePath) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SEGMENTS, videoSegments);
        args.putString(ARG_BITMAP, imagePath);
        args.putString(ARG_VIDEO, videoPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On false the activity gets onVideoError, but the fragment goes on building its camera
        // view.
        boolean ffmpegReady = VideoComposer.init(getActivity().getApplicationContext());
        if (!ffmpegReady) {
            // Unable to instantiate ffmpeg binary - abort
            notifyActivityOnVideoError();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, the segments and both paths stay null.
        if (args != null) {
            videoSegments = args.getParcelable(ARG_SEGMENTS);
            videoPath = args.getString(ARG_VIDEO);
            imagePath  = args.getString(ARG_BITMAP);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        cameraSource.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraSource.onPause();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        Context applicationContext = getActivity();
        // Without a container no view is built, init never runs and null is returned.
        if (container != null) {
            layoutRoot = (ViewGroup) View.inflate(applicationContext, R.layout.camera_interface,
                                                  null);
            ViewGroup.LayoutParams paramsLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutRoot.setLayoutParams(paramsLayout);

            toggleFlash = (ImageView) layoutRoot.findViewById(R.id.camera_flash_button);

            // The refresh is posted rather than called directly because refreshLayout uses
            // cameraSource, which init creates further down; the posted task runs after this
            // method has returned.
            if (!TextUtils.isEmpty(videoPath)) {
                // Video has been taken
                layoutRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout(true);
                    }
                });
            } else if (!TextUtils.isEmpty(imagePath)) {
                // Image has been taken
                layoutRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout(true);
                    }
                });
            }

            // The camera is set up only if the cache folder exists or could be created.
            yublOutputPath = getYublOutputPath(applicationContext);
            if (!TextUtils.isEmpty(yublOutputPath)) {
                init();
            }
        }

        return container != null ? layoutRoot : null;
    }

    private void init() {
        // cameraSource has to exist before the setup calls below, because setupFlash and the click
        // handlers call it.
        cameraSource = new CameraSource(getActivity(), yublOutputPath, layoutRoot, videoSegments);
        cameraSource.setCameraSourceListener(this);
        cameraSource.initCameraCheck();

        initOpenGallery();
        initRetake();
        initDelete();
        initClose();
        setupFlash();
        setupDelegateView();
    }

    private void clearMediaData() {
        imagePath = null;
        videoPath = null;
    }

    /**
     * Returns cacheDir/yubl, creating it and its temp subfolder on first use; an empty string
     * means a folder could not be made. temp is created only in the same call that creates yubl.
     */
    private String getYublOutputPath(Context context) {
        String outputPath;

        if (context == null) {
            outputPath = "";
        } else {
            File cacheDir = context.getCacheDir();

            File internalStorage = new File(cacheDir, "yubl");
            if (!internalStorage.exists()) {
                if (!internalStorage.mkdir()) {
                    return "";
                }
                File tempDir = new File(internalStorage, "temp");
                if (!tempDir.exists()) {
                    if (!tempDir.mkdir()) {
                        return "";
                    }
                }
            }
            outputPath = internalStorage.toString();
        }
        return outputPath;
    }

    private void initOpenGallery() {
        View btnOpenGallery = layoutRoot.findViewById(R.id.videoeditor_gallery);

        btnOpenGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity ownerActivity = getActivity();
                if (!(ownerActivity instanceof CameraFragmentInterface)) {
                    Log.e(TAG, "The containing activity must implement CameraFragment.CameraFragmentInterface");
                } else {
                    CameraFragmentInterface activity = (CameraFragmentInterface) ownerActivity;
                    // Calculate duration user can still select from gallery
                    double videoDurationMillis = 10000.0;
                    for (VideoSegment segment : videoSegments) {
                        videoDurationMillis -= segment.duration;
                    }
                    if (videoDurationMillis <= 0) {
                        return;
                    }
                    activity.onOpenGallery(videoDurationMillis);
                }
            }
        });
    }

    private void initRetake() {
        View retakeImageButton = layoutRoot.findViewById(R.id.retake_image_button);

        retakeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgets the taken media, restores the live controls, tells the activity, then
                // returns the camera to view mode and redraws its recording UI.
                clearMediaData();
                refreshLayout(false);
                notifyCameraRetake();
                cameraSource.setCameraViewMode(true);
                cameraSource.updateRecordingUI();
            }
        });
    }

    private void initDelete() {
        View deleteImageButton = layoutRoot.findViewById(R.id.delete_image_button);

        deleteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike retake, this leaves the camera's recording UI as it is and tells the
                // activity that the video was deleted.
                clearMediaData();
                refreshLayout(false);
                notifyOnVideoDeleted();
            }
        });
    }

    private void initClose() {
        View closeCameraButton = layoutRoot.findViewById(R.id.camera_close_button);
        closeCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera source is cleaned up before the activity hears onCameraClose.
                cameraSource.cleanUp();
                notifyActivityOnClose();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Clears the delegate's reference to the activity's view when this view hierarchy goes
        // away.
        DelegateView delegateView = (DelegateView) layoutRoot.findViewById(R.id.delegate_view);
        if (delegateView != null) {
            delegateView.setSourceView(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCameraReady() {
        setupFlash();
    }

    @Override
    public void onCameraError() {
        notifyActivityOnCameraError();
    }

    @Override
    public void onPictureComplete(Bitmap bitmap) {
        // A non-square picture, or one wider than the layout, is replaced by a square copy no
        // larger than the layout width. Only that copy is recycled, right after the activity
        // callback returns, so an activity that keeps the bitmap must copy it. For example, a
        // square 800x800 picture in a 1080-wide layout is passed on unchanged and not recycled.
        boolean shouldRecycle = false;
        int frameSize = layoutRoot.getWidth();

        if (bitmap.getWidth() != bitmap.getHeight() || frameSize < bitmap.getWidth()) {
            bitmap = prepareImageForShowing(bitmap, frameSize);
            shouldRecycle = true;
        }
        refreshLayout(true);
        notifyActivityOnPictureComplete(bitmap);

        if (shouldRecycle) {
            bitmap.recycle();
        }
    }

    @Override
    public void onVideoComplete(String videoPath) {
        // The activity is told first; then the camera source is reset, the listener set again, the
        // preview layout shown and the delegate view reattached.
        notifyActivityOnVideoComplete(videoPath);
        cameraSource.reset();
        cameraSource.setCameraSourceListener(this);
        refreshLayout(true);
        setupDelegateView();
    }

    @Override
    public void onVideoError() {
        notifyActivityOnVideoError();
        reset();
    }

    /**
     * Returns the camera to live mode and clears the media paths; the segment list is left
     * untouched.
     */
    public void reset(){
        cameraSource.reset();
        clearMediaData();
        refreshLayout(false);
    }

    private void setupDelegateView() {
        Activity ownerActivity = getActivity();
        if (!(ownerActivity instanceof CameraFragmentInterface)) {
            Log.e(TAG, "The containing activity must implement " + CameraFragmentInterface.class.getSimpleName());
        } else {
            CameraFragmentInterface activity = (CameraFragmentInterface) ownerActivity;
            DelegatableView sourceView = activity.getDelegatableView();
            DelegateView delegateView = (DelegateView) layoutRoot.findViewById(R.id.delegate_view);
            // Points the layout's DelegateView at the activity's view, and the invalidate then
            // makes that view redraw.
            delegateView.setSourceView(sourceView);
            ((View) sourceView).invalidate();
        }
    }

    private void notifyActivityOnVideoComplete(String videoPath) {
        Activity ownerActivity = getActivity();
        if (!(ownerActivity instanceof CameraFragmentInterface)) {
            Log.e(TAG, "The containing activity must implement " + CameraFragmentInterface.class.getSimpleName());
        } else {
            CameraFragmentInterface activity = (CameraFragmentInterface) ownerActivity;
            activity.onVideoCreationComplete(videoPath);
        }
    }

    private void notifyActivityOnClose() {
        Activity ownerActivity = getActivity();
        if (!(ownerActivity instanceof CameraFragmentInterface)) {
            Log.e(TAG, "The containing activity must implement " + CameraFragmentInterface.class.getSimpleName());
        } else {
            CameraFragmentInterface activity = (CameraFragmentInterface) ownerActivity;
            activity.onCameraClose();
        }
    }

    /**
     * GONE also removes the camera layout from measurement, not just from sight.
     */
    public void setMinimizedView(final boolean isMinimized) {
        if (isMinimized) {
            layoutRoot.setVisibility(View.GONE);
        } else {
            layoutRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With media taken, the live controls are hidden and the retake/preview layout is shown; the
     * camera view mode is turned off. False does the reverse. INVISIBLE keeps the hidden views'
     * space in the layout.
     */
    private void refreshLayout(boolean isVideoOrImageTaken) {
        View liveViewControls   = layoutRoot.findViewById(R.id.camera_interface_layout);
        View imagePreviewLayout = layoutRoot.findViewById(R.id.retake_image_layout);
        View liveView           = layoutRoot.findViewById(R.id.camera_live_view_controls);

        int takenImageVisibility = isVideoOrImageTaken ? View.VISIBLE : View.INVISIBLE;
        int visibility           = isVideoOrImageTaken ? View.INVISIBLE : View.VISIBLE;

        cameraSource.setCameraViewMode(!isVideoOrImageTaken);
        liveViewControls.setVisibility(visibility);
        liveView.setVisibility(visibility);
        imagePreviewLayout.setVisibility(takenImageVisibility);
    }

    private void notifyCameraRetake() {
        Activity ownerActivity = getActivity();
        if (!(ownerActivity instanceof CameraFragmentInterface)) {
            Log.e(TAG, "The containing activity must implement " + CameraFragmentInterface.class.getSimpleName());
        } else {
            CameraFragmentInterface activity = (CameraFragmentInterface) ownerActivity;
            activity.onCameraRetake();
        }
    }

    private void notifyOnVideoDeleted(){
        Activity ownerActivity = getActivity();
        if (!(ownerActivity instanceof CameraFragmentInterface)) {
            Log.e(TAG, "The containing activity must implement " + CameraFragmentInterface.class.getSimpleName());
        } else {
            CameraFragmentInterface activity = (CameraFragmentInterface) ownerActivity;
            activity.onVideoDeleted();
        }

    }

    private void notifyActivityOnPictureComplete(Bitmap bitmap) {
        Activity ownerActivity = getActivity();
        if (!(ownerActivity instanceof CameraFragmentInterface)) {
            Log.e(TAG, "The containing activity must implement " + CameraFragmentInterface.class.getSimpleName());
        } else {
            CameraFragmentInterface activity = (CameraFragmentInterface) ownerActivity;
            activity.onPictureTakingComplete(bitmap);
        }
    }

    private void notifyActivityOnVideoError() {
        Activity ownerActivity = getActivity();
        if (!(ownerActivity instanceof CameraFragmentInterface)) {
            Log.e(TAG, "The containing activity must implement " + CameraFragmentInterface.class.getSimpleName());
        } else {
            CameraFragmentInterface activity = (CameraFragmentInterface) ownerActivity;
            activity.onVideoError();
        }
    }

    private void notifyActivityOnCameraError() {
        Activity ownerActivity = getActivity();
        if (!(ownerActivity instanceof CameraFragmentInterface)) {
            Log.e(TAG, "The containing activity must implement " + CameraFragmentInterface.class.getSimpleName());
        } else {
            CameraFragmentInterface activity = (CameraFragmentInterface) ownerActivity;
            activity.onCameraError();
        }
    }

    private View.OnClickListener onFlashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // The tag is null while the flash is on (see setFlashMode), so this reads the current
            // state and the next line inverts it: a null tag gives on, then off, and the flash is
            // turned off.
            boolean isFlashOn = tag == null;
            isFlashOn = !isFlashOn;
            setFlashMode(isFlashOn);
            lastFlashState = isFlashOn;
        }
    };

    /**
     * When flash is unsupported, taps are ignored and the mode is forced off, but lastFlashState
     * is kept for a later camera that does support it.
     */
    private void setupFlash() {
        if (cameraSource.isFlashSupported()) {
            toggleFlash.setOnClickListener(onFlashClickListener);
            setFlashMode(lastFlashState != null ? lastFlashState : false);
        } else {
            toggleFlash.setOnClickListener(null);
            setFlashMode(false);
        }
    }

    private void setFlashMode(boolean isFlashOn) {
        // The tag is the flash state: null means on and Boolean false means off, and the click
        // listener relies on this.
        toggleFlash.setTag(isFlashOn ? null : Boolean.valueOf(false));
        toggleFlash.setImageResource(isFlashOn ? R.drawable.ic_co_ca_general_flash_on : R.drawable.ic_co_ca_general_flash_off);
        // Torch mode keeps the light on continuously instead of firing only at capture.
        cameraSource.setFlashMode(isFlashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Crops to the shorter side from the top-left corner and scales down only when the layout is
     * smaller. A 1200x1600 picture in a 1080-wide layout gives size 1200, outSize 1080 and scale
     * 0.9, so the picture is drawn at 1080x1440 and the top 1080 rows are kept.
     */
    private Bitmap prepareImageForShowing(Bitmap image, int frameSize) {
        //Square image to fit its frame
        int size = Math.min(image.getWidth(), image.getHeight());
        int outSize = Math.min(size, frameSize);

        //Create the square output bitmap
        Bitmap outImage = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.ARGB_8888);

        //Draw the image scaled to fit the output bitmap
        Canvas canvas = new Canvas(outImage);
        Matrix m = new Matrix();
        if (frameSize < size) {
            // A layout at least as wide as the shorter side keeps the identity matrix, so the crop
            // is drawn at full resolution.
            float imageScale = frameSize / (float) size;
            m.postScale(imageScale, imageScale);
        }
        canvas.drawBitmap(image, m, null);

        return outImage;
    }

    public void addVideoSegment(VideoSegment videoSegment) {
        // Changes only this list; updateCameraSourceUI passes it to the camera source and redraws
        // the recording and segment bar views.
        videoSegments.add(videoSegment);
    }

    public void updateCameraSourceUI(){
        cameraSource.setVideoSegments(videoSegments);
        cameraSource.updateRecordingUI();
        cameraSource.updateSegmentBarUI();
    }

    public void dumpVideoSegments() {
        // Debug aid that logs each segment's index, source URI and duration.
        Log.d(TAG, "segments:");
        for (int i = 0; i < videoSegments.size(); i++) {
            VideoSegment v = videoSegments.get(i);
            Log.d(TAG, "segment " + i + ":" + v.sourceUri + " " + v.duration);
        }
    }

    public boolean hasStartedEncoding() {
        return cameraSource.hasStartedEncoding();
    }
}

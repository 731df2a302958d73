/*
 * Hosts a SurfaceView inside a FrameLayout and runs an android.hardware.Camera preview on it,
 * opening and releasing the camera around lifecycle, visibility and surface events. The
 * constructor tries to open a camera and queues a one-shot layout listener that configures and
 * starts the preview. onAttachedToWindow registers a surface callback that reopens the camera when
 * the surface is created. Every opening goes through getCameraInstance and openCamera, which first
 * release any held camera, so the camera field holds at most one open Camera at a time. stopCamera
 * releases and nulls that field whenever the view is paused, hidden or detached.
 */
package com.dorvania.videoeditor.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dorvania.videoeditor.helpers.CameraUtils;
import com.dorvania.videoeditor.interfaces.ICameraView;

import java.io.IOException;
import java.util.List;

/**
 * Camera view implementation.
 */
public class CameraView extends FrameLayout implements ICameraView {

    /**
     * Notified after a camera has been opened for this view: from switchCamera, from initCamera,
     * or at registration if a camera is already open.
     */
    public interface CameraStateListener {
        void cameraReady();
    }

    /**
     * Releases any open camera and removes the previous callback before adding a new one, so
     * re-attaching never leaves two callbacks from this view registered; with a non-Activity
     * context getHolder is null and nothing is registered.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        stopCamera();
        SurfaceHolder holder = getHolder();
        if (holder != null) {
            holder.removeCallback(surfaceCallback);
            surfaceCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // initCamera opens the camera and binds the holder; startPreview then needs
                    // that non-null camera to apply sizes and start.
                    initCamera(holder);
                    startPreview();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // Resizes only when setExpandToFillScreen(true) was called, using the
                    // surface's reported width and height.
                    if (expandToFillScreen) {
                        expandPreviewToFillScreen(width, height);
                    }
                }

                // Nothing is released here; the camera is released by onPause, setVisibility and
                // onDetachedFromWindow.
                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            };
            holder.addCallback(surfaceCallback);
        }
    }

    /**
     * Flash counts as supported only when both of these modes appear in the camera's supported
     * list.
     */
    public static final String FLASH_MODE_TORCH = Camera.Parameters.FLASH_MODE_TORCH;
    public static final String FLASH_MODE_OFF = Camera.Parameters.FLASH_MODE_OFF;

    private static final String TAG = CameraView.class.getSimpleName();
    private static final boolean DEBUG = false;

    private SurfaceView surfaceView;
    private SurfaceHolder.Callback surfaceCallback;
    private CameraStateListener cameraStateListener;

    /**
     * Null whenever no camera is open, because every release path sets it to null; callers of
     * getCamera must handle null.
     */
    private Camera camera;
    /**
     * Set by updateFlashSupport when openCamera opens a camera; false until then and not cleared
     * when the camera is released.
     */
    private boolean flashSupported;
    /**
     * Holds a facing constant, front or back, not a hardware index; openCamera looks up the first
     * camera with this facing, and getCameraInstance may change it to back.
     */
    private int currentCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private boolean expandToFillScreen = false;

    /**
     * Starts the preview on the first layout change event
     */
    private OnLayoutChangeListener onLayoutStartPreview = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The listener removes itself after its first layout, so later layout passes do not
            // reapply camera parameters; if camera or surface is null at that moment, startPreview
            // does nothing.
            startPreview();
            removeOnLayoutChangeListener(onLayoutStartPreview);
        }
    };

    public CameraView(Context context) {
        this(context, null);
    }

    /**
     * init runs during construction, so a camera may be open before attachment; onAttachedToWindow
     * then releases it again.
     */
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Returns the facing constant, not the index passed to Camera.open.
     */
    public int getCameraIndex() {
        return currentCamera;
    }

    /**
     * With a non-Activity context surfaceView stays null, so getHolder returns null and
     * startPreview does nothing.
     */
    private void initPreviewSurface(Context context) {
        if (context instanceof Activity) {
            surfaceView = new SurfaceView(context);
            addView(surfaceView);
        }
    }

    /**
     * Affects only surfaceChanged calls made after this is set.
     */
    public void setExpandToFillScreen(boolean expandToFillScreen) {
        this.expandToFillScreen = expandToFillScreen;
    }

    /**
     * Silently switches camera between front and back
     *
     * @return Current camera index.
     */
    public int switchCamera() {
        // Example: starting on back, this toggles to front; if front cannot be opened,
        // getCameraInstance falls back to back and back is returned again. If no camera opens,
        // camera stays null and the listener is not called.
        currentCamera = currentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                                   Camera.CameraInfo.CAMERA_FACING_BACK :
                                   Camera.CameraInfo.CAMERA_FACING_FRONT;
        stopCamera();

        camera = getCameraInstance();
        if (camera != null) {
            startPreview();

            if (cameraStateListener != null) {
                cameraStateListener.cameraReady();
            }
        }
        return currentCamera;
    }

    /**
     * Expands view according to width and height.
     *
     * @param width  Target width.
     * @param height Target height.
     */
    private void expandPreviewToFillScreen(int width, int height) {
        // Reached only from surfaceChanged, which is registered only when surfaceView exists.
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        surfaceView.setLayoutParams(params);
    }

    /**
     * Picks a preview size near 640 pixels with the screen's aspect, sizes the surface to the
     * screen width, picks a picture size of the same ratio, and enables continuous-video focus
     * when offered. It then binds the holder and starts the preview; a failure in either step
     * releases the camera, leaving it null.
     */
    private void startPreview() {
        if (camera != null && surfaceView != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point screen = new Point();
            display.getSize(screen);

            Camera.Parameters params = camera.getParameters();

            // Example: on a 1080x1920 screen, 640 * 1920 / 1080 gives 1137 with integer division.
            int desiredHeight = 640 * screen.y / screen.x;
            Camera.Size preview = CameraUtils.getClosestFrameSize(params.getSupportedPreviewSizes(), desiredHeight, 640);
            params.setPreviewSize(preview.width, preview.height);

            ViewGroup.LayoutParams surfaceParams = surfaceView.getLayoutParams();
            surfaceParams.width = screen.x;
            // Height uses preview.width over preview.height, the preview's sides swapped; example:
            // screen width 1080 and preview 1280x720 give 1080 * 1280 / 720 = 1920.
            surfaceParams.height = screen.x * preview.width / preview.height;

            surfaceView.setLayoutParams(surfaceParams);

            double previewRatio = (double) preview.width / preview.height;
            // The picture size is matched to the preview's width/height ratio, with 1080 passed as
            // the size argument.
            Camera.Size picture = CameraUtils.getFrameSizeByRatio(params.getSupportedPictureSizes(), previewRatio, 1080);
            params.setPictureSize(picture.width, picture.height);

            params.set("cam_mode", 1);
            // Checking the supported list keeps an unsupported focus mode out of the parameters.
            if (params.getSupportedFocusModes().indexOf(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) >= 0) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(params);

            try {
                // Binding again here covers callers that reach startPreview without initCamera,
                // such as the layout listener and startPreviewCallback.
                camera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                Log.e(TAG, "Failed to set a preview texture.", e);
                stopCamera();
                return;
            }

            try {
                // A RuntimeException here releases the camera, so hasCamera reports false
                // afterwards.
                camera.startPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to start preview.", e);
                stopCamera();
            }
        }
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    /**
     * @return Whether there is a working camera for this view
     */
    public boolean hasCamera() {
        return camera != null;
    }

    @Override
    public SurfaceHolder getHolder() {
        // Null when no surface view was created, which happens with a non-Activity context.
        return surfaceView == null ? null : surfaceView.getHolder();
    }

    /**
     * Does nothing if a camera is still open or there is no surface view.
     */
    public void onResume() {
        // Re-open the camera, since it was released on pause.
        SurfaceHolder holder = getHolder();
        if (camera == null && holder != null) {
            initCamera(holder);
            startPreview();
        }
    }

    public void onPause() {
        stopCamera();
    }

    private void stopCamera() {
        // Safe to call repeatedly: a null camera is skipped, and the field is nulled after release
        // so later calls see no camera.
        if (camera != null) {
            // Release any resources associated with the camera
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Checks whether this view has camera hardware.
     *
     * @param context Device context.
     * @return Whether this view has camera.
     */
    private boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private void init(Context context) {
        // If the device has camera hardware - try to get camera and its parameters
        if (!isInEditMode() && checkCameraHardware(context)) {
            stopCamera();
            camera = getCameraInstance();
        }

        // Set surface view
        initPreviewSurface(context);
        // Init interface
        addOnLayoutChangeListener(onLayoutStartPreview);
    }

    /**
     * Initializes camera.
     *
     * @param holder A {@link SurfaceHolder}.
     */
    private void initCamera(SurfaceHolder holder) {
        // The listener is notified before the holder is bound; if binding fails it is only logged
        // and the camera stays open.
        camera = getCameraInstance();
        if (camera != null) {
            if (cameraStateListener != null) {
                cameraStateListener.cameraReady();
            }
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.e(TAG, "Setting preview display failed", e);
            }
        }
    }

    @Override
    public void startPreviewCallback() {
        // Reapplies the full preview setup, not only a restart.
        startPreview();
    }

    /**
     * Fetches from hardware a camera instance, falling back to the back camera if the front one can't be opened.
     *
     * @return A Camera Instance
     */
    private Camera getCameraInstance() {
        // When the front camera cannot be opened, currentCamera is changed to back before the
        // retry, so a later switchCamera toggles from back.
        Camera c = null;
        try {
            c = openCamera();
        } catch (Exception e) {
            Log.e(TAG, "Getting a camera instance failed.", e);
        }
        if (c == null && currentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Fall back to the back camera
            currentCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
            c = openCamera();
        }
        return c;
    }

    private Camera openCamera() {
        // Releases any held camera, then opens only the first hardware index whose facing equals
        // currentCamera and applies display orientation and flash support. Returns null when no
        // camera has that facing, or when opening or setup throws; a partly set-up camera is
        // released first.
        stopCamera();

        Camera newCamera = null;

        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, info);
            if (info.facing == currentCamera) {
                try {
                    newCamera = Camera.open(camIdx);
                    // Set camera display orientation compensation
                    newCamera.setDisplayOrientation(CameraUtils.getCameraOrientation(camIdx));
                    updateFlashSupport(newCamera);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Camera failed to open.", e);

                    if (newCamera != null) {
                        newCamera.stopPreview();
                        newCamera.release();
                    }

                    newCamera = null;
                }
                break;
            }
        }

        return newCamera;
    }

    /**
     * Receives the decoded picture and the camera that took it.
     */
    public interface PictureTakenListener {
        void onPictureTaken(Bitmap bitmap,
                            Camera camera);
    }

    /**
     * Does nothing without an open camera; a null raw callback is passed, and the JPEG bytes are
     * decoded to a Bitmap before the listener runs.
     */
    public void takePicture(Camera.ShutterCallback shutterCallback,
                            final PictureTakenListener pictureTakenListener) {
        Camera.PictureCallback mPicture = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data,
                                       Camera camera) {
                // decodeByteArray returns null for undecodable data, and the listener receives
                // that null as is.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                pictureTakenListener.onPictureTaken(bitmap, camera);
            }
        };

        if (camera != null) {
            // On failure, restart the preview and retry once.
            try {
                camera.takePicture(shutterCallback, null, mPicture);
            } catch (RuntimeException e) {
                Log.w(TAG, "Failed to take picture, retrying...", e);
                // startPreview reconfigures and restarts the preview before the single retry; a
                // second failure is only logged.
                startPreview();
                try {
                    camera.takePicture(shutterCallback, null, mPicture);
                } catch (RuntimeException re) {
                    Log.e(TAG, "Failed to take picture, giving up.", re);
                }
            }
        }
    }

    @Override
    public void setVisibility(int newVisibility) {
        // Hiding releases the camera, but showing the view again does not reopen it here; the
        // surface view's visibility mirrors this view's.
        super.setVisibility(newVisibility);
        if (newVisibility != VISIBLE) {
            stopCamera();
        }
        if (surfaceView != null) {
            surfaceView.setVisibility(newVisibility);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCamera();
    }

    public boolean isFlashSupported() {
        return flashSupported;
    }

    /**
     * Fires at once when a camera is already open, so registering after the camera opened still
     * gives a notification.
     */
    public void setCameraStateListener(CameraStateListener cameraStateListener) {
        this.cameraStateListener = cameraStateListener;
        if (camera != null && cameraStateListener != null) {
            this.cameraStateListener.cameraReady();
        }
    }

    /**
     * Updates flash support flag according to current camera object.
     *
     * @param cam A {@link Camera} object.
     */
    private void updateFlashSupport(Camera cam) {
        // A null camera leaves the flag unchanged; a null mode list means no flash, and a camera
        // listing torch without off counts as unsupported.
        if (cam != null) {
            List<String> modes = cam.getParameters().getSupportedFlashModes();
            if (modes == null) {
                flashSupported = false;
            } else {
                flashSupported = modes.indexOf(FLASH_MODE_TORCH) >= 0 && modes.indexOf(FLASH_MODE_OFF) >= 0;
            }
        }
    }
}

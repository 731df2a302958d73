/*
 * Shows a full-screen camera preview with a capture button and hands the result to the host
 * activity, which must implement ProfilePhotoFragmentListener or onAttach throws. Creating the
 * view reports onCameraError or onCameraStart, depending on whether a camera exists, and
 * destroying the view reports onCameraStop. A capture is turned upright, stored in
 * Model.resources() under a returned key, and that key is sent to a crop activity started for
 * REQUEST_CROP. The crop result reaches the listener as an image path through onPhotoCropped, or
 * as onPhotoFailed; a cancelled crop reports nothing.
 */
package com.dorvania.app.profile;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.model.Model;
import com.dorvania.videoeditor.helpers.CameraUtils;
import com.dorvania.videoeditor.views.CameraView;
import com.dorvania.yubl.R;

public class ProfilePhotoFragment extends Fragment {
    private static final String TAG = ProfilePhotoFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    public interface ProfilePhotoFragmentListener {
        void onCameraStart();
        void onCameraStop();
        void onCameraError();
        void onPhotoCropped(final String imagePath);
        void onPhotoFailed();
    }

    public static final int REQUEST_CROP = 1;

    private ProfilePhotoFragmentListener listener;
    private CameraView cameraView;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_photo, container, false);

        cameraView = (CameraView) v.findViewById(R.id.camera_view);
        cameraView.setExpandToFillScreen(true);
        cameraView.setVisibility(View.VISIBLE);
        // Setting any click listener makes the view clickable, so taps on the preview are consumed
        // here rather than passed to views behind it.
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            // ignore click
            }
        });

        final View btnTakePicture = v.findViewById(R.id.btn_take_picture);
        btnTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                takePicture();
            }
        });

        // listener was set in onAttach, which runs before onCreateView.
        if (!cameraView.hasCamera()) {
            listener.onCameraError();
        } else {
            listener.onCameraStart();
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener.onCameraStop();
    }

    public void takePicture() {

        final CameraView.PictureTakenListener pictureCallback = new CameraView.PictureTakenListener() {
            @Override
            public void onPictureTaken(final Bitmap bitmap, final Camera camera) {

                // rotate bitmap to be upright
                final Matrix matrix = new Matrix();
                final int rotation = CameraUtils.getCameraRotation(cameraView.getCameraIndex());
                // The rotation pivots on the bitmap centre; the mirror below is applied after it
                // because postScale appends to the matrix.
                matrix.postRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                if (cameraView.getCameraIndex() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    matrix.postScale(-1, 1);
                }

                // The last argument, true, turns on filtering to smooth the rotated pixels.
                final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // createBitmap can return the source itself when no transformation is needed, so
                // recycling is skipped in that case to keep the bitmap that is passed on usable.
                if (rotatedBitmap != bitmap) {
                    bitmap.recycle();
                }

                launchCropPhotoActivity(rotatedBitmap);
            }
        };
        cameraView.takePicture(null, pictureCallback);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ProfilePhotoFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + ProfilePhotoFragmentListener.class.getName());
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop activity returns the saved file's path under the IMAGE_FILE extra.
                final String imageFilePath = data.getStringExtra("IMAGE_FILE");
                listener.onPhotoCropped(imageFilePath);
            } else if (resultCode != Activity.RESULT_CANCELED) {
                // the crop failed
                listener.onPhotoFailed();
            }
        }
    }

    // ---- CROP IT ---- //
    private void launchCropPhotoActivity(final Bitmap bitmap) {
        // A null bitmap starts no crop and calls no listener method.
        if (bitmap != null) {
            // Only the key travels in the Intent, which keeps the bitmap itself out of the
            // Intent's extras.
            final String guid = Model.resources().put(bitmap);
            final Intent intent = IntentUtils.newSignUpPhotoCropIntent(getActivity(), guid, "camera", "profile settings");
            startActivityForResult(intent, REQUEST_CROP);
        }
    }
}

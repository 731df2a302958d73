/*
 * Shows a picked image with a circular crop overlay, saves the selected square as a 512×512 JPEG
 * in the cache folder, uploads it, and sets it as the current user's profile image. The source can
 * be a file path, a file URI or an http URL: remote images load asynchronously, local ones
 * synchronously. Once the image view is laid out, a global-layout callback sizes the crop circle
 * and its minimum diameter. Every crop coordinate is converted from view pixels to bitmap pixels
 * through one shared ratio. The result is RESULT_OK with the saved file path, RESULT_ERROR on any
 * load or upload failure, or cancelled.
 */
package com.dorvania.app.entry.signup;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.app.views.CircleCropView;
import com.dorvania.framework.utils.ImageUtils;
import com.dorvania.framework.utils.UriUtils;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.FileType;
import com.dorvania.model.FileWrapper;
import com.dorvania.model.MimeType;
import com.dorvania.model.Model;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity to crop the selected photo to a square
 */
public class SignUpPhotoCropActivity extends BaseActivity {

    private static final String TAG = SignUpPhotoCropActivity.class.getSimpleName();
    /**
     * JPEG quality on the 0–100 scale taken by Bitmap.compress.
     */
    private final int PROFILE_IMAGE_QUALITY = 90;
    /**
     * Profile picture size in pixels (square) sent to server
     */
    public static final int PROFILE_SIZE = 512;

    public static final int RESULT_ERROR = 2;

    /**
     * URI of the image bitmap
     */
    public static final String EXTRA_BITMAP_PATH = "bitmap_path";

    /**
     * Where the image was originally selected from
     */
    public static final String EXTRA_PHOTO_ORIGIN = "origin";
    public static final String EXTRA_UPLOADED_FROM = "uploaded_from";

    /**
     * The intent extra that contains the absolute path to the created image file
     */
    public static final String EXTRA_IMAGE_FILE = "IMAGE_FILE";

    private static final String SCHEME_FILE = "file://";

    /**
     * Smallest crop edge, in bitmap pixels, that the crop circle may cover; converted to view
     * pixels in setScaledBitmap.
     */
    private static final int SIZE_MIN = 480;

    private final String PROFILE_IMAGE_PATH = "/profile";
    /**
     * A fixed name inside getCacheDir, so each save overwrites the previous profile image.
     */
    private static final String TEMP_PROFILE_IMAGE_NAME = "profile.jpg";

    private CircleCropView cropView;
    private ImageView profilePic;

    private Bitmap scaledBitmap = null;
    /**
     * Set after the first successful profile update, so a repeated getUser callback cannot apply
     * the profile image and finish a second time.
     */
    private boolean hasUploaded;

    private String photoOrigin, uploadedFrom;
    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_photo_crop);

        View btnOk = findViewById(R.id.btn_signup_crop_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A picture from the web may still be loading; there is nothing to crop yet.
                if (scaledBitmap == null) {
                    return;
                }
                // Disabling the button stops a second tap from starting a parallel save and
                // upload; it is re-enabled only if saving fails, because a started upload ends by
                // finishing the activity.
                v.setEnabled(false);

                File image = saveProfileImageToDisk();
                if (image != null) {
                    uploadProfileImage(image);
                } else {
                    v.setEnabled(true);
                }
            }
        });

        profilePic = (ImageView) findViewById(R.id.photo_signup_profile);
        cropView = (CircleCropView) findViewById(R.id.signup_crop_view);

        // A missing extra makes loadBitmap close the screen with RESULT_ERROR.
        String imageUri = getIntent().getStringExtra(EXTRA_BITMAP_PATH);
        photoOrigin = getIntent().getStringExtra(EXTRA_PHOTO_ORIGIN);
        uploadedFrom = getIntent().getStringExtra(EXTRA_UPLOADED_FROM);

        loadBitmap(imageUri);

        View navView = findViewById(R.id.signup_photo_crop_nav);

        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        animation.setFillBefore(true);
        animation.setFillAfter(true);
        navView.startAnimation(animation);

        View btnCancel = findViewById(R.id.btn_signup_crop_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remove activity transition animations
        overridePendingTransition(0, 0);
    }

    /**
     * @param imageUri The absolute file, file URI or http URI of the bitmap image
     */
    private void loadBitmap(String imageUri) {
        // Three cases: no URI closes with an error, an http URI loads through ImageLoader and
        // fills scaledBitmap later, and anything else is treated as a local file and decoded at
        // once.
        if (imageUri == null) {
            closeWithError();
        } else if (UriUtils.isHttpUri(imageUri)) {
            ImageLoader.loadBitmap(this, imageUri,
                    new ImageLoader.BitmapLoadedListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            setScaledBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapNotLoaded(Exception error) {
                            analytics.exceptionCaught(error);
                            closeWithError();
                        }
                    }
            );
        } else {
            Bitmap bitmap = null;
            String filePath = imageUri.replaceAll(SCHEME_FILE, "");

            // Load the bitmap
            try {
                // An IOException here only gets logged; the bitmap stays null and the error close
                // below handles it.
                bitmap = ImageUtils.getOrientedImage(this, Uri.parse("file:///" + filePath));
            } catch (IOException e) {
                Log.e(TAG, "Failed to open bitmap " + filePath, e);
            }

            if (bitmap == null) {
                closeWithError();
            } else {
                View navView = findViewById(R.id.signup_photo_crop_nav);

                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(300);
                animation.setFillBefore(true);
                animation.setFillAfter(true);
                navView.startAnimation(animation);

                View btnCancel = findViewById(R.id.btn_signup_crop_cancel);
                // This replaces the listener set in onCreate, so cancelling a local image reports
                // RESULT_CANCELED explicitly.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

                setScaledBitmap(bitmap);
            }
        }
    }

    /**
     * SignUpPhotoActivity acts only on RESULT_OK from the crop, so this error code brings the user
     * back to the photo menu.
     */
    private void closeWithError() {
        setResult(RESULT_ERROR);
        finish();
    }

    /**
     * Scale and set the bitmap
     */
    private void setScaledBitmap(@NonNull Bitmap bitmap) {
        scaledBitmap = resizedBitmap(bitmap);
        profilePic.setImageBitmap(scaledBitmap);
        // The view has no size until layout, so the crop geometry waits for the first global
        // layout and then removes its listener so it runs only once.
        profilePic.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        cropView.setDiameter(profilePic.getWidth());
                        cropView.setCenter(
                                new Point(profilePic.getWidth() / 2, profilePic.getHeight() / 2));

                        // The smaller of the two bitmap-to-view ratios is used here and in
                        // getTransformedRect, so both conversions agree. Example: a 2048×1024
                        // bitmap in a 1024×1024 view gives ratios 2.0 and 1.0, so ratio 1.0 and a
                        // minimum diameter of 480 view pixels.
                        float xRatio = scaledBitmap.getWidth() / (float) profilePic.getWidth();
                        float yRatio = scaledBitmap.getHeight() / (float) profilePic.getHeight();
                        float ratio = Math.min(xRatio, yRatio);

                        cropView.setMinDiameter((int) (SIZE_MIN / ratio));

                        profilePic.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    private File saveProfileImageToDisk() {
        FileOutputStream fileos = null;
        File file = null;

        try {
            // The cache directory normally exists; mkdirs only covers the case where it does not.
            file = new File(getCacheDir(), TEMP_PROFILE_IMAGE_NAME);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fileos = new FileOutputStream(file);

            // createScaledBitmap may return its input when the size already matches, and the crop
            // may be scaledBitmap itself, so the intermediate is recycled only when it is neither;
            // scaledBitmap is still shown in the view.
            final Bitmap unscaledBitmap = cropBitmap();
            final Bitmap bitmap = Bitmap.createScaledBitmap(unscaledBitmap, PROFILE_SIZE, PROFILE_SIZE, true);
            if (bitmap != unscaledBitmap && unscaledBitmap != scaledBitmap) {
                unscaledBitmap.recycle();
            }

            final Matrix matrixFlip = new Matrix();
            matrixFlip.postTranslate(0, PROFILE_SIZE - bitmap.getHeight() / 2);
            final Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, PROFILE_SIZE, bitmap.getHeight(), matrixFlip, false);
            // The same guard keeps the displayed bitmap from being recycled when no new bitmap was
            // made.
            if (bitmap != scaledBitmap) {
                bitmap.recycle();
            }

            // Output for upload
            if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, PROFILE_IMAGE_QUALITY, fileos)) {
                file = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Couldn't create profile picture file", e);
            file = null;
        } finally {
            if (fileos != null) {
                try {
                    fileos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Couldn't close the file output stream: ", e);
                    file = null;
                }
            }
        }

        return file;
    }

    private void uploadProfileImage(final File imageFile) {
        FileWrapper fileWrapper = new FileWrapper.Builder(imageFile.getAbsolutePath())
                .fileType(FileType.USER_PROFILE_IMAGE)
                .mimeType(MimeType.IMAGE_JPEG)
                .build();
        // Upload and profile update are chained: once the file is uploaded, the current user is
        // fetched and its profile image is set to the upload's download URL.
        Model.resources().uploadFile(getApplicationContext(), fileWrapper,
                new BaseSubscriber<FileWrapper>() {
                    @Override
                    public void onUpdate(Uri uri, final FileWrapper fileUpload) {
                        Model.users().getUser("me", new CallbackSubscriber<User>() {
                            @Override
                            public void onUpdate(Uri uri, User user) {
                                // Unsubscribing on the first user update keeps later updates of
                                // the same user from re-entering this handler.
                                Model.unsubscribe(this);

                                if (!hasUploaded) {
                                    user.setProfileImage(fileUpload.getDownloadUrl());
                                    Model.account().updateProfile(user, null);

                                    analytics.pictureUploadSuccessful(photoOrigin, uploadedFrom);
                                    hasUploaded = true;
                                    // The result reuses the starting intent, with the saved file
                                    // path added, so the caller reads it under EXTRA_IMAGE_FILE.
                                    getIntent().putExtra(EXTRA_IMAGE_FILE, imageFile.getAbsolutePath());
                                    setResult(RESULT_OK, getIntent());
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Uri uri, Throwable error) {
                        super.onError(uri, error);
                        analytics.exceptionCaught(error);
                        closeWithError();
                    }
                });
    }

    private Bitmap resizedBitmap(Bitmap source) {
        final int MAX_W_H = 4096;
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();

        Bitmap bitmap;
        // Only bitmaps with a side over 4096 are scaled, keeping the aspect ratio. Example:
        // 6000×3000 gives ratio 2.0 and 4096×2048; 3000×6000 gives ratio 0.5 and 2048×4096.
        if (srcWidth > MAX_W_H || srcHeight > MAX_W_H) {
            double ratio = srcWidth / (double) srcHeight;
            int newWidth, newHeight;
            if (ratio >= 1) {
                newWidth = MAX_W_H;
                newHeight = (int) (MAX_W_H / ratio);
            } else {
                newWidth = (int) (MAX_W_H * ratio);
                newHeight = MAX_W_H;
            }
            bitmap = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
            // The oversized source is recycled here, so callers must not use the bitmap they
            // passed in after this call.
            source.recycle();
        } else {
            bitmap = source;
        }
        return bitmap;
    }

    /**
     * Crop the circle view on the source bitmap
     *
     * @return A cropped bitmap
     */
    private Bitmap cropBitmap() {
        // The crop view's bounds are in view pixels around the circle's centre; they are mapped
        // onto scaledBitmap before the pixels are copied out.
        Rect selectionRect = cropView.getBounds();
        selectionRect = getTransformedRect(selectionRect);
        return Bitmap.createBitmap(scaledBitmap, selectionRect.left, selectionRect.top,
                selectionRect.width(), selectionRect.height());
    }

    /**
     * Transform a rect, from coordinates relative to the centre of the selection view,
     * to relative to the top-left corner of the source bitmap
     */
    private Rect getTransformedRect(Rect src) {
        // Scales each edge by the view-to-bitmap ratio and shifts it by half the bitmap size, then
        // clamps to the bitmap. Example: a 2000×1000 bitmap in a 1000×500 view gives ratio 2 and
        // centre (1000, 500), so a left edge of −100 maps to 800.
        int w = scaledBitmap.getWidth();
        int h = scaledBitmap.getHeight();
        int cw = w / 2;
        int ch = h / 2;

        float xRatio = w / (float) profilePic.getWidth();
        float yRatio = h / (float) profilePic.getHeight();
        float ratio = Math.min(xRatio, yRatio);

        Rect dst = new Rect(
                Math.max(0, (int) (src.left * ratio) + cw),
                Math.max(0, (int) (src.top * ratio) + ch),
                Math.min(w, (int) (src.right * ratio) + cw),
                Math.min(h, (int) (src.bottom * ratio) + ch));
        return dst;
    }
}

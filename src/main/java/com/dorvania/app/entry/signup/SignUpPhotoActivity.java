/*
 * Runs the sign-up profile-photo step, letting the user take a picture with the camera fragment,
 * pick one from the gallery, or take one from Facebook. Each button in the menu fragment first
 * checks its runtime permission; when it is missing, PermissionsRequester asks for it and calls
 * back onPermissionGranted, which resumes the same action. A gallery pick comes back through
 * onActivityResult, is resolved to a file, and is sent to the crop activity. A cropped, camera or
 * Facebook image opens the profile preview, and this activity then finishes.
 */
package com.dorvania.app.entry.signup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.facebook.Session;
import com.dorvania.app.BaseActivity;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.composer.MediaFileSelectionHelper;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.app.permissions.PermissionsChecker;
import com.dorvania.app.permissions.PermissionsRequester;
import com.dorvania.app.profile.ProfilePhotoFragment;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.app.toolbox.ToastManager;
import com.dorvania.model.internal.notifications.BackgroundType;
import com.dorvania.yubl.R;

import java.io.File;
import java.util.List;

public class SignUpPhotoActivity extends BaseActivity implements SignUpPhotoMenuFragment.SignUpPhotoMenuFragmentListener,
        ProfilePhotoFragment.ProfilePhotoFragmentListener, PermissionsRequester.RequestResult {

    private static final String TAG = SignUpPhotoActivity.class.getSimpleName();

    /**
     * Passed both to the permission check and to the permission request, so one array sets what a
     * button needs.
     */
    private static final String[] REQUIRED_PERMISSIONS_CAMERA = new String[]{
            android.Manifest.permission.CAMERA
    };
    private static final String[] REQUIRED_PERMISSIONS_GALLERY = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Request codes for startActivityForResult; the permission request codes below go through
     * PermissionsRequester and come back through onPermissionGranted instead.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CROP = 2;

    private static final String IMAGE_MIME_TYPE = "image/*";

    private PermissionsRequester permissionsRequester;
    private int PERMISSION_REQUEST_CAMERA = 0;
    private int PERMISSION_REQUEST_GALLERY = 1;

    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_photo);

        permissionsRequester = new PermissionsRequester(this);

        setupToolbar();

        // After a recreation the fragment manager restores the fragments it had, so the menu is
        // added only on a fresh start; otherwise a second menu would be stacked in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment_container, new SignUpPhotoMenuFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        navBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results are also passed to an active Facebook session, so a Facebook login
        // started from the menu fragment can finish.
        final Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }

        // The gallery branch needs only non-null data, while the crop branch needs RESULT_OK, so a
        // cancelled or failed crop just returns to this screen.
        if (requestCode == REQUEST_GALLERY && data != null) {
            handleSelectedImage(data.getData());
        } else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
            String imageFile = data.getStringExtra(SignUpPhotoCropActivity.EXTRA_IMAGE_FILE);
            startProfilePreviewActivity(imageFile);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumedEvent = false;
        // The toolbar up arrow leaves the flow for home directly, while the back button goes
        // through navBack and pops the camera fragment first.
        if (item.getItemId() == android.R.id.home) {
            startHomeActivity();
            consumedEvent = true;
        } else {
            consumedEvent = super.onOptionsItemSelected(item);
        }
        return consumedEvent;
    }

    /**
     * The crop activity is started for a result, and its output path comes back under
     * SignUpPhotoCropActivity.EXTRA_IMAGE_FILE with request code REQUEST_CROP.
     */
    private void navToPhotoCrop(String filePath) {
        Intent intent = IntentUtils.newSignUpPhotoCropIntent(this, filePath, "gallery", "onboarding");
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    public void onPhotoClicked() {
        // When the permission is already held, the camera opens at once; otherwise
        // onPermissionGranted opens it later, and nothing happens on denial.
        if (PermissionsChecker.hasPermissions(this, REQUIRED_PERMISSIONS_CAMERA)) {
            startCameraFragment();
        } else {
            // Request permission
            permissionsRequester.requestPermissions(
                    PERMISSION_REQUEST_CAMERA,
                    R.string.permission_rationale_camera,
                    this,
                    REQUIRED_PERMISSIONS_CAMERA
            );
        }
    }

    @Override
    public void onGalleryClicked() {
        if (PermissionsChecker.hasPermissions(this, REQUIRED_PERMISSIONS_GALLERY)) {
            startGalleryActivity();
        } else {
            // Request permission
            permissionsRequester.requestPermissions(
                    PERMISSION_REQUEST_GALLERY,
                    R.string.permission_rationale_storage,
                    this,
                    REQUIRED_PERMISSIONS_GALLERY
            );
        }
    }

    @Override
    public void onFacebookProfileSelected(String imageFile) {
        startProfilePreviewActivity(imageFile);
    }

    @Override
    public void onCameraStart() {
    }

    @Override
    public void onCameraStop() {
    }

    @Override
    public void onPhotoCropped(String imageFile) {
        startProfilePreviewActivity(imageFile);
    }

    @Override
    public void onPhotoFailed() {
        ToastManager.raiseToast(R.string.profile_image_error);
        navBack();
    }

    @Override
    public void onCameraError() {
        notifications().show(BackgroundType.ERROR, R.string.notification_camera_error);
    }

    /**
     * Routes the grant back to the action the user tapped, using the same request code that was
     * passed to requestPermissions.
     */
    @Override
    public void onPermissionGranted(int requestCode, List<String> permissions) {
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            startCameraFragment();
        } else if (requestCode == PERMISSION_REQUEST_GALLERY) {
            startGalleryActivity();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> permissions) {
        // No-op
    }

    /**
     * NEW_TASK with CLEAR_TOP reuses a HomeActivity already in the stack and drops what is above
     * it, and finish() removes this screen from back navigation.
     */
    private void startHomeActivity() {
        Intent home = new Intent(this, HomeActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        finish();
    }

    private void startProfilePreviewActivity(String imageFile) {
        Intent profilePreview = new Intent(this, SignUpProfilePreviewActivity.class);
        profilePreview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The "IMAGE_FILE" key is the same string as SignUpPhotoCropActivity.EXTRA_IMAGE_FILE; the
        // preview must read it under this name.
        profilePreview.putExtra("IMAGE_FILE", imageFile);
        startActivity(profilePreview);
        finish();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.signup_photo_title);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    private void navBack() {
        // The camera fragment is the only one put on the back stack, so back closes it and shows
        // the menu again; with an empty stack, back leaves for home.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            startHomeActivity();
        }
    }

    private void startCameraFragment() {
        // replace plus addToBackStack lets navBack restore the menu fragment by popping.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new ProfilePhotoFragment())
                .addToBackStack(null)
                .commit();
    }

    private void startGalleryActivity() {
        Intent intent = IntentUtils.newGalleryIntent(IMAGE_MIME_TYPE);
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    private void handleSelectedImage(Uri imageUri) {
        // A URI that resolves to no file, or to one that does not exist, is ignored, and the user
        // stays on the menu.
        File imageFile = MediaFileSelectionHelper.lookupSelectedFile(this, imageUri);
        if (imageFile != null && imageFile.exists()) {
            navToPhotoCrop(imageFile.getAbsolutePath());
        }
    }
}

/*
 * Shows the new user's profile picture briefly and then moves to the home screen. On each resume
 * it either loads the local file passed as "IMAGE_FILE" or fetches the current user from the
 * model. Both paths schedule the home-screen start PREVIEW_DURATION later on a main-thread
 * handler. Pausing clears that handler, so the full delay starts again on resume. With no current
 * user it goes home at once.
 */
package com.dorvania.app.entry.signup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

public class SignUpProfilePreviewActivity extends Activity {

    /**
     * Time in milliseconds that the preview stays up: 4000 ms, four seconds.
     */
    private static final long PREVIEW_DURATION = 4000;
    /**
     * Tied to the main looper so that the delayed home start runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_profile_preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpCurrentUser();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending exit is queued again by setUpCurrentUser when the activity resumes.
        handler.removeCallbacksAndMessages(null);
    }

    private void exitPreviewDelayed() {
        // Drops any earlier pending exit so that only one stays queued, and the four seconds count
        // from the latest call, for example when a second user update arrives.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startHomeActivity();
            }
        }, PREVIEW_DURATION);
    }

    private void setUpCurrentUser() {
        //get the current user
        String currentUserId = Model.account().getCurrentUserId();
        // With no signed-in user there is nothing to preview, so the preview is skipped.
        if (currentUserId == null) {
            startHomeActivity();
            return;
        }

        String localImagePath = getIntent().getStringExtra("IMAGE_FILE");
        if (localImagePath != null) {
            //display the local image file
            ImageView imageView = (ImageView)findViewById(R.id.profile_preview_image);
            ImageLoader.loadCircularImage(localImagePath, null, imageView, Integer.MIN_VALUE);

            //exit the preview
            exitPreviewDelayed();
        } else {
            //fetch the current user's profile
            Model.users().getUser(currentUserId, userSubscriber);
        }
    }

    /**
     * Each update shows the user again and restarts the exit timer.
     */
    private Subscriber<User> userSubscriber = new CallbackSubscriber<User>() {
        @Override
        public void onUpdate(Uri uri, final User currentUser) {
            displayProfilePreview(currentUser);
        }
    };

    private void displayProfilePreview(final User currentUser) {
        // The view work is posted to the UI thread because this runs from the subscriber callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = (ImageView) findViewById(R.id.profile_preview_image);
                int imageSize = getResources().getDimensionPixelSize(R.dimen.menu_profile_image_size);
                ImageLoader.loadUserProfileImage(currentUser, imageSize, imageView);

                exitPreviewDelayed();
            }
        });

        // Runs on the calling thread, outside the posted runnable.
        analytics.updateUser(currentUser);
    }

    private void startHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Together with finish, these flags keep the preview out of the back stack; CLEAR_TOP
        // removes anything above an existing HomeActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }
}

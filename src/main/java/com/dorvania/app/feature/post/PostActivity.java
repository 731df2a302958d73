/*
 * Shows a single post opened through a URI. onCreate first parses the launching intent, storing
 * the post id and the starred-by flag, and only then calls super.onCreate. createComponent reads
 * those fields, together with the navigation callbacks, to build the PostModule. Back presses and
 * profile requests go through those callbacks, which finish the activity or start other screens.
 */
package com.dorvania.app.feature.post;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dorvania.app.ActivityModule;
import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.common.DeepLinkUtils;
import com.dorvania.app.dagger.DaggerActivity;
import com.dorvania.app.feature.post.ui.PostNavigation;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.app.profile.ProfileActivity;
import com.dorvania.yubl.R;

public class PostActivity extends DaggerActivity<PostComponent> {
    /**
     * Optional boolean extra; when it is absent the activity treats it as false.
     */
    public static final String INTENT_EXTRA_SHOW_STARRED_BY = "com.dorvania.app.feature.post.PostActivity.INTENT_EXTRA_SHOW_STARRED_BY";
    private String yublId;
    private boolean showStarredBy;

    /**
     * Back goes through the same path as the presenter's close, so a post opened as the task root
     * still lands on home.
     */
    @Override
    public void onBackPressed() {
        navigation.endNavigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that yublId and showStarredBy are set before anything uses
        // them.
        onNewIntent(getIntent());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A null data string means the activity was not started with a URI, which it rejects by
        // throwing.
        String dataString = intent.getDataString();
        if (dataString == null) {
            throw new IllegalStateException("Cannot start this activity unless through an uri");
        }
        Uri uri = Uri.parse(dataString);
        yublId = DeepLinkUtils.getYublIdFromPostUri(uri);
        showStarredBy = intent.getBooleanExtra(INTENT_EXTRA_SHOW_STARRED_BY, false);
    }

    @NonNull
    @Override
    protected PostComponent createComponent() {
        return DaggerPostComponent.builder()
                .applicationComponent(((YublAndroidApp) getApplication()).getComponent())
                .activityModule(new ActivityModule(this, lifecycle(), permissions()))
                .postModule(new PostModule(navigation, yublId, showStarredBy))
                .build();
    }

    /**
     * As a field initializer it exists from construction, before onCreate, so createComponent can
     * always pass it to PostModule.
     */
    final PostNavigation navigation = new PostNavigation() {
        @Override
        public void endNavigation() {
            // When nothing sits beneath this activity in its task, for example after a deep link,
            // HomeActivity is started first so finishing does not leave the app.
            if (isTaskRoot()) {
                Intent intent = new Intent(PostActivity.this, HomeActivity.class);
                PostActivity.this.startActivity(intent);
            }
            PostActivity.this.finish();
        }

        @Override
        public void goToProfilePage(@NonNull String userId) {
            Intent intent = ProfileActivity.createIntent(PostActivity.this, userId);
            PostActivity.this.startActivity(intent);
        }
    };
}

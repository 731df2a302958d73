/*
 * Hosts the composer screen as a single ComposerFragment added under the activity's content view.
 * onCreate refuses to open when offline composing is disabled and there is no network; otherwise
 * it creates or reuses the fragment and passes it the launch extras. Camera callbacks and back
 * presses go to that fragment, and camera and video errors become error notifications. Results for
 * the location request code reach the fragment together with the id of the element that asked for
 * them.
 */
package com.dorvania.app.composer;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.common.ActivityRequestCodes;
import com.dorvania.app.location.UserLocation;
import com.dorvania.app.toolbox.ComposerUtils;
import com.dorvania.app.toolbox.ToastManager;
import com.dorvania.framework.utils.InputUtils;
import com.dorvania.model.internal.notifications.BackgroundType;
import com.dorvania.model.toolbox.NetworkUtils;
import com.dorvania.videoeditor.fragments.CameraFragment;
import com.dorvania.videoeditor.views.delegate.DelegatableView;
import com.dorvania.yubl.R;

public class ComposerActivity extends BaseActivity implements CameraFragment.CameraFragmentInterface {

    public static final String EXTRA_CONVERSATION_ID = "conversation_id";
    public static final String EXTRA_YUBL_ID = "yubl_id";
    public static final String EXTRA_DIRECT_ACCESS = "direct_access";
    private static final String TAG = ComposerActivity.class.getCanonicalName();

    private ComposerFragment mComposerFragment;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ComposerUtils.isOfflineDisabled() && !NetworkUtils.isOnline(this)) {
            ToastManager.raiseToast(R.string.composer_no_network);
            // finish() alone doesn't stop onCreate, so the return keeps a closing activity from
            // creating the fragment; mComposerFragment then stays null.
            finish(); return;
        }

        Intent launchIntent = getIntent();

        String yublId = launchIntent.getStringExtra(EXTRA_YUBL_ID);
        String newConversationId = launchIntent.getStringExtra(EXTRA_CONVERSATION_ID);
        boolean directAccess = launchIntent.getBooleanExtra(EXTRA_DIRECT_ACCESS, false);

        //Start the fragment
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // After recreation the FragmentManager restores the fragment under TAG, so looking it up
        // first avoids stacking a second composer on top; the transaction is committed only when a
        // new fragment is added.
        mComposerFragment = (ComposerFragment) fragmentManager.findFragmentByTag(TAG);
        if (mComposerFragment == null) {
            mComposerFragment = ComposerFragment.newInstance(yublId, newConversationId, false, directAccess);

            fragmentTransaction.add(android.R.id.content, mComposerFragment, TAG);
            fragmentTransaction.commit();
        }
    }

    @Override public void onPause() {
        super.onPause();
        InputUtils.hideSoftKeyboard(this);
    }

    @Override public void onBackPressed() {
        // The fragment gets the first say on back, and the default handling runs only when it
        // declines. If onCreate exited early the field is null and nothing happens.
        if (mComposerFragment != null && !mComposerFragment.consumeBackButton()) {
            super.onBackPressed();
        }
    }

    @Override public DelegatableView getDelegatableView() {
        return (DelegatableView) findViewById(R.id.tool_view);
    }

    /**
     * The camera callbacks below dereference mComposerFragment directly, so they rely on onCreate
     * having set it.
     */
    @Override
    public void onOpenGallery(double maxDuration) {
        mComposerFragment.onOpenGallery(maxDuration);
    }

    @Override
    public void onVideoCreationComplete(String fileName) {
        mComposerFragment.onVideoCreationComplete(fileName);
    }

    @Override
    public void onVideoDeleted() {
        mComposerFragment.onVideoDeleted();
    }

    @Override
    public void onPictureTakingComplete(Bitmap bitmap) {
        mComposerFragment.onPictureTakingComplete(bitmap);
    }

    @Override
    public void onCameraRetake() {
        mComposerFragment.onCameraRetake();
    }

    @Override
    public void onCameraClose() {
        mComposerFragment.onCameraClose();
    }

    @Override
    public void onVideoError() {
        notifications().show(BackgroundType.ERROR, R.string.notification_video_error);
    }

    @Override
    public void onCameraError() {
        notifications().show(BackgroundType.ERROR, R.string.notification_camera_error);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityRequestCodes.ACTIVITY_REQUEST_CODE_LOCATION) {
            // The && short-circuits, so data is read only on RESULT_OK. The element-id extra
            // carries the same key that UserInteractionHandler.handleOpenMap sends, which lets the
            // fragment update that element.
            if (resultCode == Activity.RESULT_OK && data.hasExtra("user-location")) {
                UserLocation location = data.getParcelableExtra("user-location");
                String locationName = data.getStringExtra("location-name");
                String locationAddress = data.getStringExtra("location-address");
                String elementID = data.getStringExtra("element-id");

                if (mComposerFragment != null) {
                    mComposerFragment.setResultFromLocationUpdate(location, locationName, locationAddress,
                            elementID);
                }
            }
        } else {
            // Other request codes go to the base class unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

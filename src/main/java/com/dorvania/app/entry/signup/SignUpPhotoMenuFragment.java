/*
 * Shows the sign-up photo menu with three choices. Camera and gallery taps go straight to the host
 * activity through the listener. The Facebook choice gets an open session, builds a
 * profile-picture URI from its access token and starts a crop screen for a result. When that
 * screen returns OK under REQUEST_CROP, the cropped file path goes to the listener. The listener
 * is set in onAttach, so the host activity must implement the interface before any tap or result
 * arrives.
 */
package com.dorvania.app.entry.signup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.SessionState;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.toolbox.FacebookUtils;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.yubl.R;

/**
 * Implements the session status callback so that session state changes arrive in call.
 */
public class SignUpPhotoMenuFragment extends Fragment implements Session.StatusCallback {

    /**
     * Set in onAttach from the host activity; the click handlers and onActivityResult use it
     * without a null check, so they rely on the fragment being attached.
     */
    SignUpPhotoMenuFragmentListener listener;
    /**
     * Used both when launching the crop screen and to pick out its result in onActivityResult.
     */
    public static final int REQUEST_CROP = 1;
    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

    /**
     * Callbacks the host activity must provide; onAttach rejects any activity that does not
     * implement them.
     */
    public interface SignUpPhotoMenuFragmentListener {
        void onPhotoClicked();
        void onGalleryClicked();
        void onFacebookProfileSelected(String imageFilePath);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_photo_menu, container, false);
        View photoBtn = view.findViewById(R.id.btn_signup_photo);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClicked();
            }
        });

        View facebookBtn = view.findViewById(R.id.btn_signup_facebook);
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFacebookProfilePic();
            }
        });

        View galleryBtn = view.findViewById(R.id.btn_signup_gallery);
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGalleryClicked();
            }
        });

        // Reported each time the view is created, so a recreated fragment reports it again.
        analytics.uploadPictureScreenDisplayed();

        return view;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        //throws if the activity isn't implementing the listener interface
        try {
            listener = (SignUpPhotoMenuFragmentListener) activity;
        }
        catch (ClassCastException e) {
            // Rethrown with the activity's name and the required interface, so the message says
            // what is missing.
            throw new ClassCastException(activity.toString() + " must implement " + SignUpPhotoMenuFragmentListener.class.getName());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled crops are ignored; a successful crop is expected to
        // carry the file path under "IMAGE_FILE".
        if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            String imageFile = data.getStringExtra("IMAGE_FILE");
            listener.onFacebookProfileSelected(imageFile);
        }
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // Runs on each session state change, and only an opened session goes on to fetch the
        // picture.
        if(session.isOpened()) {
            getFacebookProfilePicFromGraph(session.getAccessToken());
        }
    }

    private void getFacebookProfilePic() {
        // If the returned session is already open, the picture is fetched now; otherwise nothing
        // happens until call reports an opened session.
        Session session = FacebookUtils.initializeActiveSession(getActivity(), this);
        if (session != null && session.isOpened()) {
            getFacebookProfilePicFromGraph(session.getAccessToken());
        }

    }

    private void getFacebookProfilePicFromGraph(String accessToken) {
        Activity activity = getActivity();
        // A session callback can arrive after the fragment has detached; getActivity then returns
        // null and the launch is skipped.
        if (activity != null) {
            //get the profile
            String uri = FacebookUtils.getProfileUri(accessToken);
            // The crop screen gets the profile URI plus two source tags, and its result comes back
            // to onActivityResult under REQUEST_CROP.
            Intent intent = IntentUtils.newSignUpPhotoCropIntent(activity, uri, "facebook", "onboarding");
            startActivityForResult(intent, REQUEST_CROP);
        }
    }

}

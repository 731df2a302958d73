package com.dorvania.app.contactsupload;

import android.content.Intent;
import android.os.Bundle;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.entry.signup.SignUpPhotoActivity;
import com.dorvania.yubl.R;

/**
 * Onboarding step after the phone number is verified. Hosts ContactsUploadFragment, which calls
 * startNextActivity once the user uploads or skips.
 */
public class ContactsUploadActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_upload);

        // The fragment is retained, so it is added only on the first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new ContactsUploadFragment())
                    .commit();
        }
    }

    /**
     * Moves on to the profile photo step; back from there does not return here.
     */
    public void startNextActivity() {
        Intent intent = new Intent(this, SignUpPhotoActivity.class);
        startActivity(intent);
        finish();
    }
}

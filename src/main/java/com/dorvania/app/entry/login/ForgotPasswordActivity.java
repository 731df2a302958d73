/*
 * Shows the signup SMS verification fragment inside this activity's verification container and
 * adds it once, when the activity is first created.
 */
package com.dorvania.app.entry.login;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.entry.signup.SignUpSMSVerificationFragment;
import com.dorvania.yubl.R;

public class ForgotPasswordActivity extends BaseActivity {

    private FrameLayout fragmentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        fragmentContainer = (FrameLayout) findViewById(R.id.verification_fragment_container);

        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // again here would stack a second copy in the container.
        if (savedInstanceState != null) return;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragmentContainer.getId(), new SignUpSMSVerificationFragment());
        transaction.commit();
    }


}

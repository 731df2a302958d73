/*
 * Collects a country and phone number during sign-up and hands them to the hosting activity. The
 * PhoneNumberView reports validity through onPhoneNumberChanged, and that result enables or
 * disables the next button. Tapping the area code opens a picker activity, and its result comes
 * back through onActivityResult to update the country and revalidate. On next, the host receives
 * the submission only if it implements SMSEvent.
 */
package com.dorvania.app.entry.signup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.dorvania.app.common.ActivityRequestCodes;
import com.dorvania.app.model.CountryCode;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.app.views.PhoneNumberView;
import com.dorvania.yubl.R;

public class SignUpSMSVerificationFragment extends Fragment implements PhoneNumberView.OnAreaCodeClickListener,
        PhoneNumberView.OnPhoneChangedListener {

    /**
     * Callback the hosting activity implements to receive the submission; validity is passed
     * along, so the host decides what to do with an invalid number.
     */
    public static interface SMSEvent {

        public void onPhoneSubmitted(CountryCode selectCountry, String phoneNumber, boolean valid);
    }

    private PhoneNumberView phoneNumberView;
    private Button nextButton;
    /**
     * Last validity reported by the view, reused to set the button after the country changes.
     */
    private boolean phoneIsValid;

    public SignUpSMSVerificationFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signup_sms_verification, container, false);
        nextButton = (Button) root.findViewById(R.id.btn_forgot_password_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        // Starts disabled until the view reports a valid number.
        nextButton.setEnabled(false);
        phoneNumberView = (PhoneNumberView) root.findViewById(R.id.phone_number_view);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with the SHOW_IMPLICIT flag so it can appear as the screen
        // opens.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        phoneNumberView.setAreaCodeClickListener(this);
        phoneNumberView.setOnPhoneChangeListener(this);
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This must be the request code used in onAreaCodeClicked. A cancelled picker leaves
        // the selected country unchanged.
        if (requestCode == ActivityRequestCodes.ACTIVITY_REQUEST_COUNTRY_CODE && resultCode == Activity.RESULT_OK) {
            CountryCode countryCode = data.getParcelableExtra("countryCode");
            phoneNumberView.setSelectedCountry(countryCode);
            // Revalidates the number against the new country; the button then takes phoneIsValid,
            // the value last set by onPhoneNumberChanged.
            phoneNumberView.validate();
            nextButton.setEnabled(phoneIsValid);
        }
    }

    @Override
    public void onAreaCodeClicked() {
        // Passes the current country to the picker; the request code must match the one checked in
        // onActivityResult, or the pick is ignored.
        startActivityForResult(IntentUtils.newAreaCodeIntent(getActivity(), phoneNumberView.getSelectedCountry()),
                ActivityRequestCodes.ACTIVITY_REQUEST_COUNTRY_CODE);
    }

    @Override
    public void onPhoneNumberChanged(boolean valid) {
        phoneIsValid = valid;
        nextButton.setEnabled(valid);
    }

    public void resetPhoneNumber() {
        phoneNumberView.setPhoneNumber("");
    }

    /**
     * Reads validity fresh from the view rather than from phoneIsValid; if the host does not
     * implement SMSEvent the tap has no effect.
     */
    private void next() {
        CountryCode countryCode = phoneNumberView.getSelectedCountry();
        String phoneNumber = phoneNumberView.getPhoneNumber();

        Activity activity = getActivity();
        if (activity instanceof SMSEvent) {
            ((SMSEvent) activity).onPhoneSubmitted(countryCode, phoneNumber, phoneNumberView.isValid());
        }
    }
}

/*
 * Tests sign-up from the form through to home in three separate flows. The first fills the form,
 * gets a live answer on the username and sends the phone number, ending at the verification screen
 * with all the form data in its extras. The second opens verification directly with a hand-built
 * bundle and tries a wrong and then the right SMS code. The third starts with a logged-in user and
 * picks a gallery picture. It crops it, checks the upload on the server and hands the result back,
 * then lets the preview screen move on to home.
 */
package com.dorvania.app.entry.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.Gallery;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.contactsupload.ContactsUploadActivity;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.app.model.CountryCode;
import com.dorvania.app.toolbox.CountryCodes;
import com.dorvania.model.Model;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest extends AppTest {

    /** The form checks the username live, then the phone step leads to verification. */
    @Test
    public void signUpFormAndPhoneLeadToVerification() throws Exception {
        // An existing account holds the username the form tries first, so the live check must
        // report it as taken.
        server.getState().addAccount("frank.taken", "secret123", "+44", "7911123001", true);

        SignUpActivity signUp = open(SignUpActivity.class, null);
        ((TextView) signUp.findViewById(R.id.txt_first_name)).setText("Dana");
        ((TextView) signUp.findViewById(R.id.txt_last_name)).setText("Lee");
        ((TextView) signUp.findViewById(R.id.txt_password)).setText("secret123");
        EditText username = signUp.findViewById(R.id.txt_username);
        Button next = signUp.findViewById(R.id.btn_continue);

        username.setText("frank.taken");
        // The username check runs after a delay, so the main looper's clock is moved on 300 ms to
        // let that delayed work start before the test waits for the server's answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestServer.waitFor("taken-username answer", () -> username.getError() != null);
        assertEquals(signUp.getString(R.string.username_already_taken), username.getError().toString());
        // A taken username keeps continue disabled even though every other field is filled.
        assertFalse(next.isEnabled());

        username.setText("dana.lee");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The free username is confirmed by continue becoming enabled; no error text is checked.
        TestServer.waitFor("free-username answer", next::isEnabled);
        next.performClick();
        // peekNextStartedActivity leaves the intent queued, so the waiting loop does not consume
        // it and the next line can still take it.
        TestServer.waitFor("SMS request screen", () -> shadowOf(signUp).peekNextStartedActivity() != null);
        Intent smsRequest = shadowOf(signUp).getNextStartedActivity();
        assertEquals(SignUpSMSRequestActivity.class.getName(), smsRequest.getComponent().getClassName());

        SignUpSMSRequestActivity request = open(SignUpSMSRequestActivity.class, smsRequest);
        Button phoneNext = request.findViewById(R.id.btn_forgot_password_next);
        ((TextView) request.findViewById(R.id.text_view_phone_number)).setText("7911123002");
        assertTrue(phoneNext.isEnabled());
        phoneNext.performClick();
        TestServer.waitFor("verification screen", () -> shadowOf(request).peekNextStartedActivity() != null);
        Intent verification = shadowOf(request).getNextStartedActivity();
        assertEquals(SignUpSMSVerificationActivity.class.getName(), verification.getComponent().getClassName());

        // The verification screen gets the whole form in one bundle: the username, password,
        // names, phone number and country.
        Bundle userData = verification.getBundleExtra(SignUpSMSVerificationActivity.EXTRA_USER_DATA);
        assertEquals("dana.lee", userData.getString(SignUpSMSVerificationActivity.EXTRA_USER_DATA_USERNAME));
        assertEquals("secret123", userData.getString(SignUpSMSVerificationActivity.EXTRA_USER_DATA_PASSWORD));
        assertEquals("Dana", userData.getString(SignUpSMSVerificationActivity.EXTRA_USER_DATA_FIRST_NAME));
        assertEquals("Lee", userData.getString(SignUpSMSVerificationActivity.EXTRA_USER_DATA_LAST_NAME));
        assertEquals("7911123002", userData.getString(SignUpSMSVerificationActivity.EXTRA_USER_DATA_PHONE_NUMBER));
        // No country was picked, so the bundle carries the default country, whose code is +44.
        assertEquals("+44", ((CountryCode) userData.getParcelable(SignUpSMSVerificationActivity.EXTRA_USER_DATA_COUNTRY_CODE)).getCountryCode());
        // The config remembers the number being verified, separately from the intent.
        assertEquals("7911123002", Model.config().getVerifyingPhoneNumber());
    }

    /** Registers, logs in, asks for the SMS code; a wrong code is refused, the right one moves on. */
    @Test
    public void theSmsCodeVerifiesThePhone() throws Exception {
        // The bundle is built by hand with the same keys the phone step writes, so this test
        // starts at verification without going through the form.
        Bundle userData = new Bundle();
        userData.putString(SignUpSMSVerificationActivity.EXTRA_USER_DATA_USERNAME, "erin.fox");
        userData.putString(SignUpSMSVerificationActivity.EXTRA_USER_DATA_PASSWORD, "secret456");
        userData.putString(SignUpSMSVerificationActivity.EXTRA_USER_DATA_FIRST_NAME, "Erin");
        userData.putString(SignUpSMSVerificationActivity.EXTRA_USER_DATA_LAST_NAME, "Fox");
        userData.putLong(SignUpSMSVerificationActivity.EXTRA_USER_DATA_DATE_OF_BIRTH, 0);
        userData.putParcelable(SignUpSMSVerificationActivity.EXTRA_USER_DATA_COUNTRY_CODE, CountryCodes.getDefaultCountryCode());
        userData.putString(SignUpSMSVerificationActivity.EXTRA_USER_DATA_PHONE_NUMBER, "7911123003");
        Intent intent = new Intent(Model.config().getContext(), SignUpSMSVerificationActivity.class)
                .putExtra(SignUpSMSVerificationActivity.EXTRA_USER_DATA, userData);

        SignUpSMSVerificationActivity verification = open(SignUpSMSVerificationActivity.class, intent);
        // Opening the screen is enough to make the server issue a code for erin.fox; the test
        // waits for it before typing anything.
        TestServer.waitFor("SMS code", () -> server.getSmsCode("erin.fox") != null);
        String code = server.getSmsCode("erin.fox");
        EditText codeField = verification.findViewById(R.id.text_verification_text_code);
        Button submit = verification.findViewById(R.id.text_verification_btn_submit_code);

        // A code different from the real one is always typed: if the server's code is 000000 the
        // test types 111111, otherwise it types 000000.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        submit.performClick();
        // The wrong-code answer is seen as the field being cleared.
        TestServer.waitFor("wrong-code answer", () -> codeField.getText().length() == 0);
        // After the refused code no next screen has started, and the account is not yet validated.
        assertNull(shadowOf(verification).peekNextStartedActivity());
        assertFalse(Model.account().isAccountValidated());

        codeField.setText(code);
        submit.performClick();
        TestServer.waitFor("next onboarding screen", () -> shadowOf(verification).peekNextStartedActivity() != null);
        assertEquals(ContactsUploadActivity.class.getName(),
                shadowOf(verification).getNextStartedActivity().getComponent().getClassName());
        assertTrue(verification.isFinishing());
        // The server holds no code for erin.fox after a successful check.
        assertNull(server.getSmsCode("erin.fox"));
        assertTrue(Model.account().isAccountValidated());
        // The current user is the erin.fox account the server now holds.
        assertEquals(server.getState().userId("erin.fox"), Model.account().getCurrentUserId());
    }

    /** A gallery picture is cropped, uploaded as the user's picture and shown, then Home. */
    @Test
    public void aGalleryPhotoIsCroppedUploadedAndPreviewedBeforeHome() throws Exception {
        String me = new OtherUser(server, "pia").logInApp().id;
        // The gallery picture's Uri is what the pick below hands back to the photo screen.
        Uri picture = Gallery.add(1);
        SignUpPhotoActivity photo = open(SignUpPhotoActivity.class, null);
        View gallery = photo.findViewById(R.id.btn_signup_gallery);
        assertTrue(gallery.isShown());
        gallery.performClick();
        // Picking the picture from the photo screen gives the intent that opens the cropper.
        Intent crop = Gallery.pick(photo, picture);
        assertEquals(SignUpPhotoCropActivity.class.getName(), crop.getComponent().getClassName());

        SignUpPhotoCropActivity cropper = open(SignUpPhotoCropActivity.class, crop);
        View ok = cropper.findViewById(R.id.btn_signup_crop_ok);
        assertTrue(ok.isShown());
        ok.performClick();
        // The cropper finishes only after its upload, so its finishing is what this wait watches.
        runUploads("the upload", cropper::isFinishing);
        // The server's user record now holds the address of the upload as the profile image.
        String image = server.getState().user(me).get("profile_image").getAsString();
        assertTrue(image, image.startsWith(server.getUrl() + "/uploads/"));
        // The upload's name is the last path segment of the address: an address ending in
        // /uploads/x gives x.
        assertTrue(server.getState().uploadBytes(image.substring(image.lastIndexOf('/') + 1)).length > 100);
        // The cropper writes a JPEG, and the upload says so.
        assertEquals("image/jpeg", new URL(image).openConnection().getContentType());

        // The cropper's own result code and intent are delivered to the photo screen as the answer
        // to the crop intent it started.
        shadowOf(photo).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Intent preview = shadowOf(photo).getNextStartedActivity();
        assertEquals(SignUpProfilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        SignUpProfilePreviewActivity previewActivity = open(SignUpProfilePreviewActivity.class, preview);
        ImageView shown = previewActivity.findViewById(R.id.profile_preview_image);
        // The picture loads after the screen opens, so the test waits until the image view has a
        // drawable.
        TestServer.waitFor("the picture", () -> shown.getDrawable() != null);
        assertTrue(shown.isShown());
        // The main clock is moved on four seconds; the preview screen starts home only after that
        // time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(HomeActivity.class.getName(), shadowOf(previewActivity).getNextStartedActivity().getComponent().getClassName());
    }
}

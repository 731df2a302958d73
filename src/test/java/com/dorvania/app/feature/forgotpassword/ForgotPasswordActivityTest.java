/*
 * Tests resetting a password by SMS. An unknown phone number brings up a dialog, which is
 * dismissed with its negative button. A known number shows code and password fields in the same
 * screen. A wrong code shows an error and keeps the screen open. The right code finishes it, and
 * afterwards only the new password logs in on the server.
 */
package com.dorvania.app.feature.forgotpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.dorvania.AppTest;
import com.dorvania.TestServer;
import com.dorvania.model.Model;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest extends AppTest {

    /** An unknown number offers sign-up; a known one gets a code, and code + new password reset it. */
    @Test
    public void theSmsCodeSetsANewPassword() throws Exception {
        // The account's number is the one the test later types; any other number is unknown to the
        // server.
        server.getState().addAccount("gina.reset", "oldpass1", "+44", "7911123004", true);

        // The username is passed in the start intent and the second value is empty, so only the
        // phone number is typed on screen.
        ForgotPasswordActivity activity = open(ForgotPasswordActivity.class,
                ForgotPasswordActivity.createStartIntent(Model.config().getContext(), "gina.reset", ""));
        EditText phone = activity.findViewById(R.id.textinputedittext_phonenumber);
        Button next = activity.findViewById(R.id.button_next);
        // Next is disabled until a phone number is typed.
        assertFalse(next.isEnabled());

        assertTrue(phone.isShown());
        phone.setText("7911123999");
        assertTrue(next.isEnabled());
        // The keyboard's Done also asks for the code; its editor action carries no key event.
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Both a dialog existing and its showing are checked, since getLatestDialog can return one
        // that is already closed.
        TestServer.waitFor("unknown-number dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog unknown = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) unknown).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // The click's dismissal runs on the main looper, which is idled before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(unknown.isShowing());

        // The number has a space in it; it must still match the stored number, which has no
        // spaces.
        phone.setText("7911 123004");
        next.performClick();
        // The code and password fields come into the same screen, so the test waits for the code
        // field to exist.
        TestServer.waitFor("code screen", () -> activity.findViewById(R.id.textinputedittext_code) != null);
        String code = server.getSmsCode("gina.reset");
        EditText codeField = activity.findViewById(R.id.textinputedittext_code);
        Button finish = activity.findViewById(R.id.button_finish);
        ((EditText) activity.findViewById(R.id.textinputedittext_password)).setText("newpass1");
        // A code different from the real one is always typed: 111111 if the server's code is
        // 000000, otherwise 000000.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        finish.performClick();
        TestServer.waitFor("wrong-code answer", () -> ((android.support.design.widget.TextInputLayout)
                activity.findViewById(R.id.textinputlayout_code)).getError() != null);
        // A wrong code keeps the screen open, so the flow can be retried.
        assertFalse(activity.isFinishing());

        codeField.setText(code);
        finish.performClick();
        TestServer.waitFor("end of the flow", activity::isFinishing);
        // After the reset the old password is refused with status 401 and the new one is accepted
        // with 200.
        assertEquals(401, TestServer.status("POST", "/auth/login", null, "{\"username\":\"gina.reset\",\"password\":\"oldpass1\"}"));
        assertEquals(200, TestServer.status("POST", "/auth/login", null, "{\"username\":\"gina.reset\",\"password\":\"newpass1\"}"));
    }
}

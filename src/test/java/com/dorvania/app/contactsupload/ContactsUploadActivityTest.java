/*
 * Checks that the contacts upload screen sends the device address book and shows how many contacts
 * matched. It then checks that the screen moves on to the sign-up photo step. AddressBook stands
 * in for the system contacts provider and answers every query with two phone rows, and the test
 * expects one of them to match a server account.
 */
package com.dorvania.app.contactsupload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.SystemProvider;
import com.dorvania.TestServer;
import com.dorvania.app.entry.signup.SignUpPhotoActivity;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsUploadActivityTest extends AppTest {

    /** The address book goes to the server, the matches are shown, then the photo step. */
    @Test
    public void uploadedContactsShowTheMatchesThenMoveOn() throws Exception {
        server.getState().addAccount("hank.known", "secret123", "+44", "7911123005", true);
        new OtherUser(server, "ivy.new").logInApp();
        // Registering the provider under ContactsContract.AUTHORITY sends the activity's contacts
        // queries to AddressBook.query instead of an empty system provider.
        Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
        // Grants the permission in advance, so reading contacts gets past the runtime permission
        // check without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        ContactsUploadActivity activity = open(ContactsUploadActivity.class, null);
        activity.findViewById(R.id.contacts_upload).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.contacts_uploading_message);
        // getQuantityString(id, 1, 1) picks the plural form for a quantity of one and fills its
        // placeholder with 1.
        String expected = activity.getResources().getQuantityString(R.plurals.contacts_uploaded_message, 1, 1);
        // The dialog's message changes to this text once the server answers, so the text itself is
        // what the test waits on.
        TestServer.waitFor("upload answer", () -> expected.equals(message.getText().toString()));

        dialog.findViewById(R.id.contacts_uploading_ok).performClick();
        // Runs the main-thread work queued by the OK click before the test checks which activity
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignUpPhotoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device address book: two contacts, one of them on the server. */
    public static class AddressBook extends SystemProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the uri, projection, selection and sort order, and returns these four phone
            // columns for any query.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.CONTACT_ID, Phone.TYPE, Phone.NUMBER});
            cursor.addRow(new Object[]{1L, 10L, Phone.TYPE_MOBILE, "07911 123005"});
            cursor.addRow(new Object[]{2L, 11L, Phone.TYPE_HOME, "020 7946 0000"});
            return cursor;
        }
    }
}

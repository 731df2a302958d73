/*
 * Drives the contact upload step. The upload button checks READ_CONTACTS, asks for it through
 * PermissionsRequester if it is missing, and once it is held extracts the device's phone contacts
 * and sends them with Model.users().uploadContacts. A progress dialog is shown before extraction
 * starts; the subscriber's result comes back through runOnUiThread and switches that dialog to its
 * final content with the match count, 0 or the error value -1. Dismissing the dialog, like
 * pressing skip, calls taskComplete, which moves the host ContactsUploadActivity on to its next
 * screen.
 */
package com.dorvania.app.contactsupload;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.permissions.PermissionsChecker;
import com.dorvania.app.permissions.PermissionsRequester;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.ContactUpload;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.yubl.R;

import java.util.List;

public class ContactsUploadFragment extends Fragment implements PermissionsRequester.RequestResult {

    private final static String TAG = ContactsUploadFragment.class.getSimpleName();
    private static final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.READ_CONTACTS};
    private static final int PERMISSION_REQUEST_CONTACTS = 0;
    private static final String CONTACTS_UPLOADING_FRAGMENT_TAG = "CONTACTS_UPLOADING_FRAGMENT_TAG";
    /**
     * Negative count that setUploadCompleteContent treats as the error case, kept apart from 0,
     * which means nothing was found or matched.
     */
    private static final int CONTACTS_UPLOAD_COUNT_ERROR = -1;

    private Button uploadButton, skipButton;
    private PermissionsRequester permissionsRequester;
    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();
    /**
     * Each callback posts its dialog update through runOnUiThread because dialog views must be
     * changed on the UI thread; when the fragment is detached getActivity is null and the update
     * is dropped, though onUpdate still sends its analytics event.
     */
    private Subscriber<ContactUpload.Result> contactUploadSubscriber = new BaseSubscriber<ContactUpload.Result>() {
        @Override
        public void onUpdate(final Uri uri, final ContactUpload.Result result) {
            analytics.friendsAdded(result.getMatchingContacts());
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateContactsDialogFragment(result.getMatchingContacts());
                    }
                });
            }
        }

        @Override
        public void onError(final Uri uri, Throwable error) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateContactsDialogFragment(CONTACTS_UPLOAD_COUNT_ERROR);
                    }
                });
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_upload, container, false);
        uploadButton = (Button) view.findViewById(R.id.contacts_upload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUploadPermission();
            }
        });

        // Built with this fragment as host; checkUploadPermission later passes this fragment again
        // as the RequestResult that receives the answer.
        permissionsRequester = new PermissionsRequester(this);

        skipButton = (Button) view.findViewById(R.id.contacts_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskComplete();
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to the requester, which turns it into the onPermissionGranted
        // or onPermissionDenied callback below.
        permissionsRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, so the subscriber field and any
        // upload in flight stay with the same object.
        setRetainInstance(true);
    }

    public void taskComplete() {
        Activity activity = getActivity();
        if (activity != null) {
            // Only a ContactsUploadActivity host is advanced; with any other host, or none,
            // nothing happens.
            if (activity instanceof ContactsUploadActivity) {
                ((ContactsUploadActivity) activity).startNextActivity();
            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> permission) {
        switch (requestCode) {
            // Only the contacts request code starts an upload; other codes are ignored.
            case PERMISSION_REQUEST_CONTACTS:
                uploadContacts();
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> permission) {

    }

    private void checkUploadPermission() {
        // When the permission is already held the upload starts at once, with no prompt.
        if (PermissionsChecker.hasPermissions(getActivity(), REQUIRED_PERMISSIONS)) {
            uploadContacts();
        } else {
            permissionsRequester.requestPermissions(PERMISSION_REQUEST_CONTACTS,
                    R.string.permission_rationale_contacts,
                    this,
                    REQUIRED_PERMISSIONS);
        }
    }

    private void uploadContacts() {
        // The dialog is shown before extraction so it is already present when a result arrives;
        // extraction runs on the calling thread, the UI thread when reached from the button.
        showContactsUploadingDialog();
        ContactsExtractor contactsExtractor = new ContactsExtractor();
        contactsExtractor.extractContacts(getActivity());

        List<ContactUpload> contacts = contactsExtractor.getContacts();
        // With no contacts the server call is skipped and the dialog goes straight to its
        // zero-count content.
        if (contacts.size() > 0) {
            Model.users().uploadContacts(contacts, contactUploadSubscriber);
        } else {
            updateContactsDialogFragment(0);
        }
    }

    private ContactsUploadingDialogFragment showContactsUploadingDialog() {
        dismissContactsUploadingFragment();
        ContactsUploadingDialogFragment fragment = new ContactsUploadingDialogFragment();
        fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                taskComplete();
            }
        });
        fragment.show(getFragmentManager(), CONTACTS_UPLOADING_FRAGMENT_TAG);
        // Runs the show transaction now rather than later, so the dialog is attached and
        // findFragmentByTag in updateContactsDialogFragment can find it.
        getFragmentManager().executePendingTransactions();
        return fragment;
    }

    private void dismissContactsUploadingFragment() {
        ContactsUploadingDialogFragment contactsPublishingFragment =
                (ContactsUploadingDialogFragment) getFragmentManager().findFragmentByTag(CONTACTS_UPLOADING_FRAGMENT_TAG);
        if (contactsPublishingFragment != null) {
            contactsPublishingFragment.dismiss();
        }
    }

    private void updateContactsDialogFragment(int count) {
        ContactsUploadingDialogFragment fragment =
                (ContactsUploadingDialogFragment) getFragmentManager().findFragmentByTag(CONTACTS_UPLOADING_FRAGMENT_TAG);
        // If no dialog is registered under the tag, a new one is shown before its content is set.
        if (fragment == null) {
            fragment = showContactsUploadingDialog();
        }
        if (fragment != null) {
            fragment.setUploadCompleteContent(count);
        }
    }
}

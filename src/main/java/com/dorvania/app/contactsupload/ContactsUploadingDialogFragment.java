/*
 * Modal dialog that shows a progress bar while contacts upload and is then switched by
 * setUploadCompleteContent to a result view. It keeps references to its header, message, progress
 * bar, icon and button, which are bound in onCreateDialog, so the content setter works only after
 * the dialog has been created. Its button dismisses it, and every dismissal is reported to the
 * listener given through setOnDismissListener.
 */
package com.dorvania.app.contactsupload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvania.yubl.R;

public class ContactsUploadingDialogFragment extends DialogFragment {

    private TextView headerTextView, messageTextView;
    private ProgressBar progressBar;
    private Button button;
    private ImageView iconImageView;
    private DialogInterface.OnDismissListener onDismissListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.contacts_uploading_dialog, null);

        headerTextView = (TextView) view.findViewById(R.id.contacts_uploading_header);
        messageTextView = (TextView) view.findViewById(R.id.contacts_uploading_message);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        iconImageView = (ImageView) view.findViewById(R.id.contacts_uploading_image);

        button = (Button) view.findViewById(R.id.contacts_uploading_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Cancelable is turned off on both the fragment and the built dialog, so back presses and
        // outside touches do not close it and the result must be acknowledged with the button.
        setCancelable(false);
        return new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs before the base class tears the fragment down, and it fires for every
        // dismissal, including one made from code.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }

        super.onDismiss(dialog);
    }

    public void setUploadCompleteContent(int count) {
        progressBar.setVisibility(View.GONE);
        iconImageView.setVisibility(View.VISIBLE);
        // count picks one of three screens: above 0 a success text, exactly 0 a nothing-found
        // text, below 0 (the -1 error value) an error text. Example: count 3 passes 3 both as the
        // plural quantity and as the format argument.
        if (count > 0) {
            headerTextView.setText(R.string.contacts_uploaded_hurray);
            messageTextView.setText(getResources().getQuantityString(R.plurals.contacts_uploaded_message, count, count));
            iconImageView.setImageResource(R.drawable.ic_re_ge_welcome_back);
            button.setText(R.string.contacts_uploaded_sounds_good);
        } else if (count == 0) {
            headerTextView.setText(R.string.contacts_uploaded_oh_well);
            messageTextView.setText(R.string.contacts_uploaded_message_zero);
            iconImageView.setImageResource(R.drawable.ic_re_ge_download_error);
            button.setText(R.string.dialog_ok);
        } else {    // Upload error
            headerTextView.setText(R.string.contacts_friend_finder);
            messageTextView.setText(R.string.contacts_upload_error);
            iconImageView.setImageResource(R.drawable.ic_re_ge_download_error);
            button.setText(R.string.dialog_ok);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}

/*
 * A dialog fragment that explains why the app needs one or two runtime permissions before asking
 * for them or after they were denied. newInstance stores the permissions, the rationale string id
 * and the dialog type as fragment arguments. onCreateView reads those arguments back and fills the
 * title, buttons, rationale and image. The title, button labels and image depend on how many
 * permissions there are and on the dialog type. Each button dismisses the dialog and then reports
 * the choice to the listener set through setListener.
 */
package com.dorvania.app.permissions;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialogFragment extends DialogFragment {
    private static final String ARG_PERMISSIONS = "permissions";
    private static final String ARG_RATIONALE_ID = "rationale_id";
    private static final String ARG_TYPE = "type";

    /**
     * Held only as a field, not stored in the arguments; setListener must be called before a
     * button is pressed, since both click handlers call it without checking.
     */
    private PermissionDialogListener listener;

    public interface PermissionDialogListener {
        void onPositiveClicked();
        void onNegativeClicked();
    }

    public enum DialogType {
        PRE_PERMISSION, PERMISSION_DENIED
    }

    /**
     * The values go into the arguments bundle so onCreateView can rebuild the dialog's content
     * from them.
     */
    public static PermissionDialogFragment newInstance(@NonNull ArrayList<String> permissions,
                                                       @StringRes int resId, @NonNull DialogType type) {

        PermissionDialogFragment fragment = new PermissionDialogFragment();

        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PERMISSIONS, permissions);
        args.putInt(ARG_RATIONALE_ID, resId);
        args.putSerializable(ARG_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_permission_old, container, false);

        Bundle args = getArguments();
        List<String> permissions = args.getStringArrayList(ARG_PERMISSIONS);
        int rationaleId = args.getInt(ARG_RATIONALE_ID);
        DialogType type = (DialogType) args.getSerializable(ARG_TYPE);

        setupViews(rootView, permissions, rationaleId, type);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside the dialog does not cancel it, so the user has to pick one of the two
        // buttons there.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    private void setupViews(View rootView, List<String> permissions, int rationaleId, DialogType type) {
        Button positiveButton = (Button) rootView.findViewById(R.id.positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // settings or starts a request does so with the dialog already gone.
                dismiss();
                listener.onPositiveClicked();
            }
        });

        Button negativeButton = (Button) rootView.findViewById(R.id.negative);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onNegativeClicked();
            }
        });

        String permissionTitle;
        String positiveText;
        String negativeText;
        String description;
        int image;

        // With one permission, the service name is used both as the description and as the base
        // positive text. With two or more, only the first two are named and any further
        // permissions are ignored in the text.
        if (permissions.size() == 1) {
            description = positiveText = getServiceName(permissions.get(0));
            image = getImageResId(permissions.get(0));
        } else {
            description = getString(R.string.permission_service_double_description,
                    getServiceName(permissions.get(0)), getServiceName(permissions.get(1)));

            positiveText = getString(R.string.permission_service_double_button,
                    getServiceName(permissions.get(0)), getServiceName(permissions.get(1)));

            // For two or more permissions the image depends on the whole list; for a single one it
            // depends only on that permission.
            image = getDoubleImageResId(permissions);
        }

        String rationale = getString(rationaleId);

        // Example: PRE_PERMISSION for CAMERA gives a title made by formatting the camera service
        // name into the pre-permission title, and a positive label that embeds the same name.
        // PERMISSION_DENIED uses fixed button labels and drops the computed positive text.
        switch (type) {
            case PRE_PERMISSION: {
                permissionTitle = getString(R.string.permission_title_prepermission, description);
                positiveText = getString(R.string.permission_positive_prepermission, positiveText);
                negativeText = getString(R.string.permission_negative_prepermission);
                break;
            }
            case PERMISSION_DENIED: {
                permissionTitle = getString(R.string.permission_title_denied, description);
                positiveText = getString(R.string.permission_positive_denied);
                negativeText = getString(R.string.permission_negative_denied);
                break;
            }
            // Unreachable for the two existing types; it only keeps the three texts definitely
            // assigned.
            default:
                permissionTitle = null;
                positiveText = null;
                negativeText = null;
                break;
        }

        TextView permission = (TextView) rootView.findViewById(R.id.permission);
        permission.setText(permissionTitle);

        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);

        TextView rationaleView = (TextView) rootView.findViewById(R.id.rationale);
        rationaleView.setText(rationale);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
        imageView.setImageResource(image);
    }

    /**
     * Coarse and fine location share one name. A permission not listed here gives null, which then
     * shows as empty or "null" text, depending on whether it is set directly or formatted into a
     * string.
     */
    private String getServiceName(String permission) {
        String serviceName = null;

        switch (permission) {
            case Manifest.permission.CAMERA:
                serviceName = getString(R.string.permission_service_camera);
                break;

            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                serviceName = getString(R.string.permission_service_location);
                break;

            case Manifest.permission.READ_EXTERNAL_STORAGE:
                serviceName = getString(R.string.permission_service_storage);
                break;

            case Manifest.permission.READ_CONTACTS:
                serviceName = getString(R.string.permission_service_contacts);
                break;

            case Manifest.permission.RECORD_AUDIO:
                serviceName = getString(R.string.permission_service_microphone);
                break;
        }

        return serviceName;
    }

    /**
     * Returns 0 for a permission not listed; coarse and fine location share one image.
     */
    @DrawableRes
    private int getImageResId(String permission) {
        int image = 0;

        switch (permission) {
            case Manifest.permission.CAMERA:
                image = R.drawable.as_modals_camera;
                break;

            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                image = R.drawable.as_modals_location;
                break;

            case Manifest.permission.READ_EXTERNAL_STORAGE:
                image = R.drawable.as_modals_storage;
                break;

            case Manifest.permission.READ_CONTACTS:
                image = R.drawable.as_modals_contacts;
                break;

            case Manifest.permission.RECORD_AUDIO:
                image = R.drawable.as_modals_microphone;
                break;
        }

        return image;
    }

    /**
     * Only the camera plus microphone pair has a combined image; any other list gives 0, wherever
     * those two appear in it.
     */
    @DrawableRes
    private int getDoubleImageResId(List<String> permissions) {
        int image = 0;

        if (permissions.contains(Manifest.permission.CAMERA) &&
                permissions.contains(Manifest.permission.RECORD_AUDIO)) {
            image = R.drawable.as_modals_video;
        }

        return image;
    }
}

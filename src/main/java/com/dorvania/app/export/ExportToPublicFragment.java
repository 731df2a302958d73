/*
 * Posts the stashed yubl to the public target and can also offer a share link for other apps. The
 * checkbox sets shareToNetworks and restyles its label and icon. After posting, the subscriber's
 * onUpdate opens a system share sheet with a link to the yubl id when that flag is set. A one-shot
 * flag blocks double posting, and the ExportActivity is finished with "public" as the result id.
 */
package com.dorvania.app.export;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.toolbox.ComposerUtils;
import com.dorvania.app.toolbox.ExportUtils;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.model.Yubl;
import com.dorvania.model.YublStash;
import com.dorvania.yubl.R;

public class ExportToPublicFragment extends Fragment {

    private static final String TAG = ExportToPublicFragment.class.getSimpleName();

    private CheckBox checkBox;
    /**
     * Mirrors the checkbox; read later in the subscriber callback, after the screen may have
     * closed.
     */
    private boolean shareToNetworks;

    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

    /**
     * Receives updates for the posted yubl; the id of the updated yubl goes into the link.
     */
    private Subscriber<Yubl> yublSubscriber = new BaseSubscriber<Yubl>(){
        @Override
        public void onUpdate(Uri uri, Yubl yubl) {
            if (shareToNetworks) {
                shareLink(yubl.getId());
            }
        }
    };

    /**
     * Set on the first tap and never reset, so each fragment instance posts at most once.
     */
    private boolean shareButtonClicked = false;

    public ExportToPublicFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_export_to_public, container, false);

        View buttonSharePublic = view.findViewById(R.id.btn_share_public);
        buttonSharePublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShare();
            }
        });

        checkBox = (CheckBox) view.findViewById(R.id.platforms_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Activity activity = getActivity();
                // Label and icon are looked up on every change to restyle them for the new state.
                TextView platformsLabel = (TextView) view.findViewById(R.id.platforms_label);
                ImageView platformsIcon = (ImageView) view.findViewById(R.id.platforms_icon);
                int textColor;
                if (isChecked) {
                    textColor = ContextCompat.getColor(activity, R.color.text_primary);
                    platformsIcon.setImageResource(R.drawable.ic_ex_share_othernetworks);
                } else {
                    textColor = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
                    platformsIcon.setImageResource(R.drawable.ic_ex_share_othernetworks_inactive);
                }
                platformsLabel.setTextColor(textColor);
                shareToNetworks = isChecked;
            }
        });
        // Takes the checkbox's initial state from the layout, since the listener does not fire for
        // it.
        shareToNetworks = checkBox.isChecked();

        return view;
    }

    private void clickShare() {
        if (!shareButtonClicked) {
            shareButtonClicked = true;
            Context context = getActivity();
            if (context != null) {
                YublStash yublStash = Model.yubls().unstashYubl(context);
                Yubl yubl = yublStash.getYubl();
                // The target "public" matches the result id set in closeParentActivity.
                ComposerUtils.postYubl(context, "public", yubl, yublSubscriber, analytics);

                // Analytics are recorded now with the yubl's current id, separately from the later
                // share sheet.
                if (checkBox.isChecked())
                    analytics.contentShared(yubl.getId());

                // The activity closes right after posting; link sharing happens afterwards through
                // yublSubscriber.
                closeParentActivity();
            }
        }
    }

    private void closeParentActivity() {
        Activity activity = getActivity();
        if (activity instanceof ExportActivity) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(ExportActivity.EXTRA_CONVERSATION_ID, "public");
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        }
    }

    private void shareLink(String yublId) {
        // Uses the application context, since closeParentActivity may already have finished the
        // activity when the update arrives.
        Context context = YublAndroidApp.getApp();
        String title = context.getString(R.string.export_share_using);
        String subject =  context.getString(R.string.export_share_message);
        // The link string is formatted with the yubl id.
        String link = context.getString(R.string.export_share_link, yublId);
        ExportUtils.shareMessage(context, title, subject, link);
    }

}

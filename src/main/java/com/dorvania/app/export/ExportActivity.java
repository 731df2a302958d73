package com.dorvania.app.export;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.createconversation.CreateConversationActivity;
import com.dorvania.yubl.R;

/**
 * Sends the stashed yubl on. With EXTRA_SHARE it is posted to the public feed
 * (ExportToPublicFragment), otherwise to the conversations the user picks
 * (ExportToFriendsFragment). The fragments set the RESULT_OK result with EXTRA_CONVERSATION_ID.
 */
public class ExportActivity extends BaseActivity {

    public static final String EXTRA_SHARE = "share";
    public static final String EXTRA_CONVERSATION_ID = "conversation_id";

    private static final String EXPORT_FRAGMENT_TAG = "export";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.share_yubl_to);
        toolbar.setNavigationIcon(R.drawable.ic_ge_back_accent);
        toolbar.setNavigationOnClickListener(v -> finish());

        if (savedInstanceState == null) {
            boolean share = getIntent().getBooleanExtra(EXTRA_SHARE, false);
            final Fragment fragment = share ? new ExportToPublicFragment() : new ExportToFriendsFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, EXPORT_FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * A conversation created from the "new conversation" row comes back here and is selected in
     * the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CreateConversationActivity.ACTIVITY_REQUEST_CODE_NEW_CONVERSATION_ID) {
            Fragment fragment = getFragmentManager().findFragmentByTag(EXPORT_FRAGMENT_TAG);
            if (resultCode == RESULT_OK && data != null && fragment instanceof ExportToFriendsFragment) {
                String conversationId = data.getStringExtra(CreateConversationActivity.EXTRA_CONVERSATION_ID);
                ((ExportToFriendsFragment) fragment).selectConversation(conversationId);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

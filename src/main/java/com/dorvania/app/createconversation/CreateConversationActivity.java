/*
 * Hosts the conversation picker screen, whose layout supplies the picker fragment, and hides the
 * soft keyboard when paused. When the fragment asks to close, it returns RESULT_OK with the
 * conversation id as an extra, which is null when the user closes with the cross.
 */
package com.dorvania.app.createconversation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dorvania.app.BaseActivity;
import com.dorvania.framework.utils.InputUtils;
import com.dorvania.yubl.R;

public class CreateConversationActivity
        extends BaseActivity
        implements CreateConversationFragment.Listener {

    public static final int ACTIVITY_REQUEST_CODE_NEW_CONVERSATION_ID = 1;
    public static final String EXTRA_CONVERSATION_ID = "conversation_id";
    public static final String EXTRA_NO_COMPOSER = "post_yubl";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_conversation);
    }
    @Override
    public void onPause() {
        super.onPause();
        InputUtils.hideSoftKeyboard(this);
    }
    @Override
    public void onCreateConversationClose(@Nullable String conversationId) {
        // RESULT_OK is set even when conversationId is null, so callers tell a cancelled pick from
        // a real one by checking the extra.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}

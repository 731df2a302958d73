/*
 * Hosts the chat options settings screen. It sets up the toolbar and, on first creation only,
 * copies the conversation id, left state, mute state and participant count from its launching
 * intent into a new ChatOptionsSettingsFragment. It then receives that fragment's deletion
 * callback and sends the user to the home screen. The fragment finds this activity as its listener
 * by casting it in onAttach, so this class must keep implementing
 * ChatOptionsSettingsFragment.ChatDeletedListener.
 */
package com.dorvania.app.conversation;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.yubl.R;

/**
 * Activity for displaying the chat options page.
 */
public class ChatOptionsActivity extends BaseActivity implements ChatOptionsSettingsFragment.ChatDeletedListener {

    private final static String PREFERENCES_FRAGMENT_TAG = "preferences";

    /**
     * Intent extra keys that callers use to launch this screen; their values are passed unchanged
     * into the fragment's arguments.
     */
    public final static String EXTRA_OPTION_HAS_LEFT = "has_left";
    public final static String EXTRA_CONVERSATION_ID = "conversation_id";
    public final static String EXTRA_IS_MUTED = "is_muted";
    public final static String EXTRA_PARTICIPANT_COUNT = "participant_count";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_options);

        // Setup the toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.chat_options);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        }

        // If we're coming back from a rotation, the existing fragment will be used, so don't recreate it
        if (savedInstanceState == null) {
            boolean hasLeft = getIntent().getBooleanExtra(EXTRA_OPTION_HAS_LEFT, false);
            String conversationId = getIntent().getStringExtra(EXTRA_CONVERSATION_ID);
            boolean isMuted = getIntent().getBooleanExtra(EXTRA_IS_MUTED, false);
            // A missing participant count defaults to 1, which the fragment treats as being the
            // last member, so it shows delete instead of leave.
            int participantCount = getIntent().getIntExtra(EXTRA_PARTICIPANT_COUNT, 1);
            final Fragment fragment = ChatOptionsSettingsFragment.newInstance(conversationId, hasLeft,
                    isMuted, participantCount);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // replace rather than add, so any fragment already in the container is swapped out
            // instead of stacked under the new one.
            ft.replace(R.id.settings_fragment_container, fragment, PREFERENCES_FRAGMENT_TAG);
            ft.commit();
        }
    }

    @Override
    public void conversationDeleted() {
        // Perform the redirect to home
        startActivity(IntentUtils.newHomeActivity(this));
    }
}

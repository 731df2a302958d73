/*
 * Shows the chat options preferences for one conversation and turns the user's choices into
 * requests through Model.conversations(). newInstance packs the arguments and onCreate unpacks
 * them. onCreate then inflates the preference XML, looks up the leave, delete and mute entries by
 * key, and calls setLeftState to remove the entries that do not apply and attach handlers to the
 * rest. Leave and delete pass through confirmation dialogs that end in leaveConversation, whose
 * completion is forwarded to the host through the ChatDeletedListener captured in onAttach. Mute
 * changes go to muteConversation, which flips the switch back on error.
 */
package com.dorvania.app.conversation;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;

import com.dorvania.app.toolbox.ToastManager;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.LeaveConversationResponse;
import com.dorvania.model.Model;
import com.dorvania.yubl.R;

/**
 * The chat options preferences fragment. This will be initialised from the root activity
 */
public class ChatOptionsSettingsFragment extends PreferenceFragment {

    /**
     * Argument bundle keys; they match the activity's extra keys in text but are separate
     * constants, so both must change together.
     */
    private final static String EXTRA_OPTION_HAS_LEFT = "has_left";
    private final static String EXTRA_CONVERSATION_ID = "conversation_id";
    private final static String EXTRA_IS_MUTED = "is_muted";
    private final static String EXTRA_PARTICIPANT_COUNT = "participant_count";

    /**
     * Id sent with every leave and mute request made from this screen.
     */
    private String conversationId;
    private Preference leave;
    private Preference delete;
    private SwitchPreference mute;
    /**
     * The hosting activity, captured in onAttach; it is told when a leave request completes.
     */
    private ChatDeletedListener chatDeletedListener;
    private int participantCount;

    /**
     * The hosting activity must implement this, or onAttach throws.
     */
    public interface ChatDeletedListener {
        void conversationDeleted ();
    }

    /**
     * Puts the values in the arguments bundle rather than in fields, so they are still there when
     * the framework recreates the fragment through its no-argument constructor.
     */
    public static ChatOptionsSettingsFragment newInstance(String conversationId, boolean hasLeft, boolean isMuted,
                                                          int participantCount) {
        ChatOptionsSettingsFragment myFragment = new ChatOptionsSettingsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_CONVERSATION_ID, conversationId);
        args.putBoolean(EXTRA_OPTION_HAS_LEFT, hasLeft);
        args.putBoolean(EXTRA_IS_MUTED, isMuted);
        args.putInt(EXTRA_PARTICIPANT_COUNT, participantCount);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        conversationId = getArguments().getString(EXTRA_CONVERSATION_ID);
        boolean hasLeft = getArguments().getBoolean(EXTRA_OPTION_HAS_LEFT, false);
        boolean isMuted = getArguments().getBoolean(EXTRA_IS_MUTED, false);
        // Same default of 1 as the activity, so a missing count means a one-member conversation.
        participantCount = getArguments().getInt(EXTRA_PARTICIPANT_COUNT, 1);

        // Must run before findPreference; the three keys looked up next come from string resources
        // and must match the XML, or the lookups return null and the mute.setChecked call below
        // throws a NullPointerException.
        addPreferencesFromResource(R.xml.preferences_chat_options);

        // Get the relevant preferences
        leave = findPreference(getString(R.string.chat_options_leave));
        delete = findPreference(getString(R.string.chat_options_delete));
        mute = (SwitchPreference)findPreference(getString(R.string.chat_options_mute));

        // Set the preferences default values and listeners
        mute.setChecked(isMuted);

        // Equal to hasLeft || participantCount == 1, so the only remaining participant is treated
        // as already left and sees delete. With hasLeft false, a count of 1 gives true and a count
        // of 3 gives false.
        setLeftState(hasLeft
                || !hasLeft && participantCount == 1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast is wrapped so that a host without the interface fails at attach time with a
            // message naming the activity, rather than later when the listener is first used.
            chatDeletedListener = (ChatDeletedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ChatDeletedListener");
        }
    }

    /**
     * Shows a dialog to confirm the leave conversation action
     */
    private void confirmLeaveConversation() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.conversation_option_leave_chat)
                .setMessage(R.string.conversation_leave_explanation)
                .setPositiveButton(R.string.conversation_option_leave_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming a leave goes straight to the delete dialog with
                        // performLeaveOnCancel true, so the user then picks between leave-and-hide
                        // and a plain leave.
                        confirmDeleteConversation(true);
                    }
                })
                .setNegativeButton(R.string.cancel_button, null).show();
    }

    /**
     * Shows a dialog to confirm the delete conversation action.
     * @param performLeaveOnCancel - if set, the action will still attempt to perform the conversation leave
     */
    private void confirmDeleteConversation(final boolean performLeaveOnCancel) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.conversation_option_delete_chat)
                .setMessage(R.string.conversation_delete_explanation)
                .setPositiveButton(R.string.conversation_option_delete_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete is carried out as a leave request with hide set to true.
                        leaveConversation(true);
                    }
                })
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves only when this dialog was reached from the leave
                        // dialog; when reached from the delete button, the user has already left
                        // and cancelling does nothing.
                        if (performLeaveOnCancel) {
                            leaveConversation(false);
                        }
                    }
                }).show();
    }

    /**
     * Chooses which entries stay on the screen. True removes leave and mute and wires delete;
     * false removes delete and wires leave and mute. Removed entries get no listeners.
     */
    private void setLeftState(boolean hasLeft) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();

        // Show the most appropriate button based on if the user has currently left (of if they are the last user)
        if (hasLeft) {
            preferenceScreen.removePreference(leave);
            preferenceScreen.removePreference(mute);
            delete.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // False because the user has already left, so cancelling must not send another
                    // leave request.
                    confirmDeleteConversation(false);
                    return true;
                }
            });
        } else {
            // Only allow the delete button if the user 'is' left OR is the last user in a conversation
            preferenceScreen.removePreference(delete);
            leave.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    confirmLeaveConversation();
                    return false;
                }
            });
            mute.setOnPreferenceChangeListener(new SwitchPreference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Sends a request only when the proposed value differs from the current one.
                    // Returning true lets the switch take the new value, which muteConversation's
                    // onError flips back.
                    if (((SwitchPreference) preference).isChecked() != (Boolean) newValue) {
                        boolean enabled = (Boolean) newValue;
                        muteConversation(enabled);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * hide is true on every delete path and false only for a plain leave chosen by cancelling the
     * delete dialog. The host is notified only from onComplete; onError shows the no-network
     * toast.
     */
    private void leaveConversation(final boolean hide) {
        Model.conversations().leaveConversation(conversationId, hide, new CallbackSubscriber<LeaveConversationResponse>() {
            @Override
            public void onUpdate(Uri resourceIdentifier, LeaveConversationResponse leaveConversationResponse) {
                // Empty
            }

            @Override
            public void onError(Uri resourceIdentifier, Throwable throwable) {
                super.onError(resourceIdentifier, throwable);
                ToastManager.raiseToast(R.string.composer_no_network);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (chatDeletedListener != null) {
                    chatDeletedListener.conversationDeleted();
                }
            }
        });
    }

    /**
     * By the time this runs the switch already shows muteState, so on error it is set to the
     * opposite value to undo the user's change.
     */
    private void muteConversation(final boolean muteState) {
        Model.conversations().setConversationMuteState(conversationId, muteState,
                new CallbackSubscriber<LeaveConversationResponse>() {
                    @Override
                    public void onUpdate(Uri resourceIdentifier, LeaveConversationResponse leaveConversationResponse) {
                        // Empty
                    }

                    @Override
                    public void onError(Uri resourceIdentifier, Throwable throwable) {
                        super.onError(resourceIdentifier, throwable);
                        // setChecked does not call the change listener, so this revert does not
                        // send another mute request.
                        mute.setChecked(!muteState);
                        ToastManager.raiseToast(R.string.composer_no_network);
                    }
                });
    }
}

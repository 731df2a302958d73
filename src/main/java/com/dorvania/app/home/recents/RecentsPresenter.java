package com.dorvania.app.home.recents;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Conversation;
import com.dorvania.model.LeaveConversationResponse;
import com.dorvania.model.internal.model.ConversationModel;

/**
 * Handles the recents list actions. Leaving or deleting changes the local database, and the synced
 * stream then updates the list; failures are reported through the view.
 */
public class RecentsPresenter {

    private final RecentsViewContract view;
    private final ConversationModel conversationModel;

    public RecentsPresenter(@NonNull RecentsViewContract view, @NonNull ConversationModel conversationModel) {
        this.view = view;
        this.conversationModel = conversationModel;
    }

    public void conversationClicked(@NonNull Conversation conversation) {
        view.openExistingConversation(conversation);
    }

    /**
     * A user who has left, or is the last one in the chat, gets Delete only; the others get Leave
     * and the mute option that changes the current state.
     */
    public void conversationLongClicked(@NonNull Conversation conversation, @NonNull View viewAnchor) {
        boolean canLeave = !conversation.isLeft() && conversation.getParticipantCount() > 1;
        view.showConversationPopupMenu(conversation, viewAnchor, canLeave, !canLeave, !conversation.isMuted());
    }

    public void newConversationClicked() {
        view.createNewConversation();
    }

    public void leaveChatMenuItemPressed(@NonNull Conversation conversation) {
        view.confirmLeaveConversation(conversation);
    }

    public void deleteChatMenuItemPressed(@NonNull Conversation conversation) {
        view.confirmDeleteConversation(conversation);
    }

    public void muteChatMenuItemPressed(@NonNull final Conversation conversation, final boolean shouldMute) {
        conversationModel.setConversationMuteState(conversation.getId(), shouldMute,
                new CallbackSubscriber<LeaveConversationResponse>() {
                    @Override
                    public void onError(Uri resourceIdentifier, Throwable throwable) {
                        super.onError(resourceIdentifier, throwable);
                        view.showMuteFailedError(shouldMute);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // The mute call does not touch the database, so the shown row keeps the
                        // new state here.
                        conversation.setMuted(shouldMute);
                    }
                });
    }

    /**
     * hide = true deletes the conversation for this user as well as leaving it.
     */
    public void leaveChat(@NonNull Conversation conversation, final boolean hide) {
        conversationModel.leaveConversation(conversation.getId(), hide,
                new CallbackSubscriber<LeaveConversationResponse>() {
                    @Override
                    public void onError(Uri resourceIdentifier, Throwable throwable) {
                        super.onError(resourceIdentifier, throwable);
                        if (hide) {
                            view.showDeleteFailedError();
                        } else {
                            view.showLeaveFailedError();
                        }
                    }
                });
    }
}

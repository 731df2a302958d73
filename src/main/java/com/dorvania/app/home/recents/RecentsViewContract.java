/*
 * Declares the calls a presenter makes on the recents view: navigation, the per-conversation popup
 * menu, leave and delete confirmations, list refresh and failure messages; RecentsView implements
 * it.
 */
package com.dorvania.app.home.recents;

import android.support.annotation.NonNull;
import android.view.View;

import com.dorvania.model.Conversation;

public interface RecentsViewContract {
    void openExistingConversation(@NonNull Conversation conversation);

    void showConversationPopupMenu(@NonNull Conversation conversation, @NonNull View viewAnchor, boolean showLeave, boolean showDelete, boolean showMute);

    void createNewConversation();

    void confirmLeaveConversation(@NonNull Conversation conversation);

    void refreshConversations();

    void confirmDeleteConversation(@NonNull Conversation conversation);

    void showLeaveFailedError();

    void showDeleteFailedError();

    void showMuteFailedError(boolean shouldMute);
}

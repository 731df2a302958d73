/*
 * Runs on the task pool to pick the next pending item, preferring a conversation over a yubl, and
 * submits at most one request per run.
 */
package com.dorvania.model.internal.sync;

import android.support.annotation.NonNull;

import com.dorvania.model.Conversation;
import com.dorvania.model.SyncState;
import com.dorvania.model.Yubl;
import com.dorvania.model.internal.model.SharedModelConfig;
import com.dorvania.model.internal.tasks.Task;

class SyncNextItemTask extends Task<Void> {

    private final SharedModelConfig config;
    private final SyncListener listener;

    public SyncNextItemTask(@NonNull SharedModelConfig config, @NonNull SyncListener listener) {
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void run() {
        // try to sync next conversation or yubl
        if (!syncNextConversation()) {
            syncNextYubl();
        }

        // Reached whether or not an item was sent. A sent item is already in SyncManager's in-sync
        // list, which keeps requestSync blocked.
        listener.onFindNextItemEnd();
    }

    private boolean syncNextConversation() {
        Conversation conversation = config.dal().getNextPendingConversation();
        if (conversation == null) {
            return false;
        }
        // The row is marked IN_SYNC before the request goes out; commitResult later sets SYNCED
        // unless the row became DELETED.
        config.dal().setConversationSyncState(conversation.getId(), SyncState.IN_SYNC);
        submitSyncItem(new SyncItemPendingConversation(conversation, listener));
        return true;
    }

    private boolean syncNextYubl() {
        Yubl yubl = config.dal().getNextPendingYubl();
        if (yubl == null) {
            return false;
        }
        config.dal().setYublSyncState(yubl.getId(), SyncState.IN_SYNC);
        submitSyncItem(new SyncItemPendingYubl(yubl, listener));
        return true;
    }

    private <T> void submitSyncItem(@NonNull SyncItem<T> item) {
        // The item is registered as in sync before submitting, so it is in the list before any
        // result or error callback can remove it.
        listener.onSyncStart(item);
        config.submit(item.getRequest(), item);
    }
}

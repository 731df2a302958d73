/*
 * Drives sync one item at a time. requestSync starts a search task, the search submits at most one
 * pending item, and a successful result is committed on a task that then starts the next search.
 * The find-in-progress flag and the in-sync list are guarded by that list's lock. Together they
 * keep requestSync from starting a second chain while one is running.
 */
package com.dorvania.model.internal.sync;

import android.support.annotation.NonNull;

import com.dorvania.model.internal.model.SharedModelConfig;
import com.dorvania.model.internal.tasks.Task;
import com.dorvania.model.toolbox.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public final class SyncManager {

    private static final String TAG = SyncManager.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final SharedModelConfig config;
    private final List<SyncItem> inSyncItems;
    private final SyncListener syncListener = new SyncListener() {
        @Override
        public void onFindNextItemStart() {
            findNextItemInProgress = true;
        }

        @Override
        public void onFindNextItemEnd() {
            findNextItemInProgress = false;
        }

        @Override
        public void onSyncStart(SyncItem item) {
            synchronized (inSyncItems) {
                inSyncItems.add(item);
            }
        }

        @Override
        public void onSyncResult(final SyncItem syncItem) {
            // remove from items in progress
            synchronized (inSyncItems) {
                inSyncItems.remove(syncItem);
                // Set before the commit task is queued, so a requestSync arriving between this
                // removal and the next search cannot start a parallel chain.
                findNextItemInProgress = true;
            }

            // commit result
            config.tasks().submit(new Task() {
                @Override
                public void run() {
                    syncItem.commitResult(config);
                    // Runs on the commit task, after the stored state has been updated.
                    if (syncItem.getResult() != null) {
                        syncItem.postResult(config);
                    }
                    // try to sync next item
                    syncNextItem();
                }
            });
        }

        // On error the chain stops here, because no next search is started; a later requestSync
        // begins a new one.
        @Override
        public void onSyncError(SyncItem item, Exception error) {
            // remove from items in progress
            synchronized (inSyncItems) {
                inSyncItems.remove(item);
            }
        }
    };

    private boolean findNextItemInProgress;

    public SyncManager(@NonNull SharedModelConfig config) {
        this.config = config;
        this.inSyncItems = new ArrayList<>();
    }

    /** Public sync request. */
    public void requestSync() {
        synchronized (inSyncItems) {
            // Returns while a search or a request is active; otherwise the flag is claimed under
            // the lock.
            if (findNextItemInProgress || inSyncItems.size() > 0) {
                return;
            }
            findNextItemInProgress = true;
        }
        syncNextItem();
    }

    private void syncNextItem() {
        if (NetworkUtils.isOnline(config.getContext())) {
            syncListener.onFindNextItemStart();
            config.tasks().submit(new SyncNextItemTask(config, syncListener));
        } else {
            // When offline, the flag is cleared so a later requestSync can retry.
            syncListener.onFindNextItemEnd();
        }
    }
}

/*
 * Callbacks through which sync tasks and items report their progress to the manager.
 */
package com.dorvania.model.internal.sync;

interface SyncListener {
    void onFindNextItemStart();

    void onFindNextItemEnd();

    void onSyncStart(SyncItem item);

    void onSyncResult(SyncItem item);

    void onSyncError(SyncItem item, Exception error);
}

package com.dorvania.model.sync;

/**
 * Told about changes to a synced collection. SyncedStream always calls it on the main thread.
 */
public interface SyncedCollectionObserver {

    /**
     * Called whenever the collection being synced has been mutated.
     */
    void onNotifyDataSetChanged();
}

/*
 * Subscribes to one outgoing request for a pending local item and keeps the latest update as its
 * result. On completion or error it unsubscribes and hands itself to the SyncListener. Subclasses
 * supply the request, store the result with commitResult, then notify subscribers with postResult.
 */
package com.dorvania.model.internal.sync;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.model.SharedModelConfig;

abstract class SyncItem<T> extends BaseSubscriber<T> {

    private final SyncListener syncListener;
    private T result;

    public SyncItem(@NonNull SyncListener syncListener) {
        this.syncListener = syncListener;
    }

    public final T getResult() {
        return result;
    }

    public final void setResult(T result) {
        this.result = result;
    }

    @Override
    public final void onUpdate(Uri uri, T data) {
        // Each update overwrites the previous one, so only the final data before onComplete is
        // kept.
        this.setResult(data);
    }

    @Override
    public final void onError(Uri uri, Throwable error) {
        Model.unsubscribe(this);
        syncListener.onSyncError(this, (Exception) error);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        Model.unsubscribe(this);
        syncListener.onSyncResult(this);
    }

    @NonNull
    abstract Request<T> getRequest();

    /** Stores the synced result locally. */
    abstract void commitResult(@NonNull SharedModelConfig model);

    /** Notifies subscribers of the synced result. */
    abstract void postResult(@NonNull SharedModelConfig model);
}

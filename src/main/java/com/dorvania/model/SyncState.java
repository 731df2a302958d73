/*
 * Sync status values, with a parser that maps a stored name back to a constant.
 */
package com.dorvania.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum SyncState {
    UNSYNCED,
    SYNCED,
    PENDING,
    PENDING_FILE_UPLOAD,
    IN_SYNC,
    DELETED,
    ERROR;

    @NonNull
    public static SyncState from(@Nullable String syncStateString) {
        SyncState state = null;
        // Null maps to UNSYNCED. Otherwise the string must match a constant name exactly,
        // including case, and Enum.valueOf throws IllegalArgumentException for a name that does
        // not match.
        if (syncStateString == null) {
            state = UNSYNCED;
        } else {
            state = SyncState.valueOf(syncStateString);
            if (state == null) {
                state = UNSYNCED;
            }
        }
        return state;
    }
}

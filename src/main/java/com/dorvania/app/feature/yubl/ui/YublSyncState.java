/*
 * Immutable snapshot of a yubl's sync state. Every change returns a new instance built from a copy
 * of the current values, so older snapshots never see later edits. Sets of pending operations are
 * stored under caller-chosen ids and stay separate until that id is committed or reverted.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the last known server state together with pending operations keyed by id.
 * The client state is the server state with all pending operations applied.
 * Committing pending operations applies them to the server state, reverting drops them.
 */
@AutoValue
public abstract class YublSyncState {

    @NonNull
    abstract YublState serverState();

    @NonNull
    abstract Map<String, PendingOperations> idToPendingOperations();

    @NonNull
    YublState clientState() {
        YublState state = serverState();
        // Applied in HashMap iteration order, which is unspecified; each set receives the state
        // produced by the sets before it.
        for (PendingOperations operations : idToPendingOperations().values()) {
            state = operations.execute(state);
        }

        return state;
    }

    @NonNull
    static YublSyncState newInstance(@NonNull YublState serverState) {
        // Starts with no pending operations, so clientState equals serverState.
        return builder()
                .serverState(serverState)
                .idToPendingOperations(new HashMap<>())
                .build();
    }

    @NonNull
    YublSyncState updateServerState(@NonNull YublState serverState) {
        return modify()
                .serverState(serverState)
                .build();
    }

    @NonNull
    YublSyncState addPendingOperations(@NonNull String id, @NonNull PendingOperations pendingOperations) {
        // Copying before put leaves this instance's map unchanged; adding under an id already
        // present replaces the earlier operations.
        HashMap<String, PendingOperations> idToPendingOperations = new HashMap<>(idToPendingOperations());
        idToPendingOperations.put(id, pendingOperations);
        return modify()
                .idToPendingOperations(idToPendingOperations)
                .build();
    }

    @NonNull
    YublSyncState commitPendingOperations(@NonNull String id) {
        HashMap<String, PendingOperations> idToPendingOperations = new HashMap<>(idToPendingOperations());
        // The id must be pending: for an unknown id, remove returns null and the execute call
        // throws.
        PendingOperations operations = idToPendingOperations.remove(id);
        return modify()
                .serverState(operations.execute(serverState()))
                .idToPendingOperations(idToPendingOperations)
                .build();
    }

    @NonNull
    YublSyncState revertPendingOperations(@NonNull String id) {
        HashMap<String, PendingOperations> idToPendingOperations = new HashMap<>(idToPendingOperations());
        // Reverting an unknown id changes nothing but still returns a new instance.
        idToPendingOperations.remove(id);
        return modify()
                .idToPendingOperations(idToPendingOperations)
                .build();
    }

    @NonNull
    private Builder modify() {
        // Prefills both fields so each caller overrides only the one it changes.
        return builder()
                .serverState(serverState())
                .idToPendingOperations(idToPendingOperations());
    }

    @NonNull
    private static Builder builder() {
        return new AutoValue_YublSyncState.Builder();
    }

    @AutoValue.Builder
    abstract static class Builder {

        abstract Builder serverState(YublState serverState);

        abstract Builder idToPendingOperations(Map<String, PendingOperations> idToPendingOperations);

        abstract YublSyncState build();
    }
}

/*
 * Implements the data access layer against a local SQLite database only, sending reads to
 * OfflineDALEntityLoader, writes to OfflineDALEntitySaver and deletes to OfflineDALEntityCleaner.
 * Each call fetches the database from the open helper and passes it to the delegate, so the DAL
 * itself caches no entities. Most write methods create a fresh DataChanges, pass it to the saver
 * or cleaner, and then hand it to every registered listener. File uploads, sync state changes,
 * deleting a user's yubls and clearAll notify no one. Reads pass through the loader's result and
 * never notify.
 */
package com.dorvania.model.internal.offline;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.Conversation;
import com.dorvania.model.Crowd;
import com.dorvania.model.FileWrapper;
import com.dorvania.model.Relationship;
import com.dorvania.model.Stream;
import com.dorvania.model.SyncState;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;
import com.dorvania.model.internal.DataAccessLayer;
import com.dorvania.model.internal.DataAccessLayerListener;
import com.dorvania.model.internal.DataChanges;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A DAL that just saves data locally and has no connection to any server API.
 *
 */
public class OfflineDAL implements DataAccessLayer {

    private final OfflineDALEntityLoader entityLoader;
    private final OfflineDALEntitySaver entitySaver;
    private final OfflineDALEntityCleaner entityCleaner;
    private final OfflineDBOpenHelper dbOpenHelper;
    /**
     * Guarded by this object's monitor: add, remove and notify are all synchronized, so
     * registrations from other threads cannot interleave with the loop in notifyListeners.
     */
    private final List<DataAccessLayerListener> listeners;

    /**
     * Only the open helper is supplied; the three delegates are created here, and all database
     * access goes through the helper.
     */
    public OfflineDAL(@NonNull OfflineDBOpenHelper dbOpenHelper) {

        this.dbOpenHelper = dbOpenHelper;
        this.listeners = new ArrayList<>();

        this.entityLoader = new OfflineDALEntityLoader();
        this.entitySaver = new OfflineDALEntitySaver();
        this.entityCleaner = new OfflineDALEntityCleaner();
    }

    @Override
    public synchronized void addListener(@NonNull DataAccessLayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(@NonNull DataAccessLayerListener listener) {
        listeners.remove(listener);
    }

    @Override
    @Nullable
    public Stream getStream() {
        return entityLoader.getStream(db());
    }

    /**
     * This is the pattern for each notifying write: changes are collected during the save and
     * delivered only after it returns, so listeners run once the database write is done.
     */
    @Override
    public void putStream(@NonNull Stream stream) {
        DataChanges changes = new DataChanges();
        entitySaver.putStream(db(), stream, changes);
        notifyListeners(changes);
    }

    @Override
    @Nullable
    public Conversation getConversation(@NonNull String conversationId) {
        return entityLoader.getConversation(db(), conversationId);
    }

    @Override
    @NonNull
    public Conversation getYublsForConversation(@NonNull String conversationId) {
        return entityLoader.getConversationYubls(db(), conversationId);
    }

    @Override
    @Nullable
    public Conversation getUserYubls(@NonNull String conversationId, @NonNull String yublCreatorId) {
        return entityLoader.getUserYubls(db(), conversationId, yublCreatorId);
    }

    @Override
    public void putConversation(@NonNull Conversation conversation) {
        DataChanges changes = new DataChanges();
        entitySaver.putConversation(db(), conversation, changes);
        notifyListeners(changes);
    }

    /**
     * Listeners are notified after the delete with whatever the cleaner put into the changes.
     */
    @Override
    public void deleteConversation(@NonNull String conversationId) {
        DataChanges changes = new DataChanges();
        entityCleaner.deleteConversation(db(), conversationId, changes);
        notifyListeners(changes);
    }

    @Override
    @Nullable
    public Crowd getCrowdFollowing() {
        return entityLoader.getCrowdFollowing(db());
    }

    @Override
    public void putCrowd(@NonNull Crowd crowd) {
        DataChanges changes = new DataChanges();
        entitySaver.putCrowd(db(), crowd, changes);
        notifyListeners(changes);
    }

    @Override
    @Nullable
    public User getUser(@NonNull String userId) {
        return entityLoader.getUser(db(), userId);
    }

    @Override
    public void putUser(@NonNull User user) {
        DataChanges changes = new DataChanges();
        entitySaver.putUser(db(), user, changes);
        notifyListeners(changes);
    }

    @Override
    @NonNull
    public List<Relationship> getRelationships(@NonNull List<String> userIDs) {
        return entityLoader.getRelationships(db(), userIDs);
    }

    @Override
    public void putRelationships(List<Relationship> relationships) {
        DataChanges changes = new DataChanges();
        entitySaver.putRelationships(db(), relationships, changes);
        notifyListeners(changes);
    }

    @Override
    @Nullable
    public Yubl getYubl(@NonNull String yublId) {
        return entityLoader.getYubl(db(), yublId);
    }

    @Override
    public void putYubl(@NonNull Yubl yubl) {
        DataChanges changes = new DataChanges();
        entitySaver.putYubl(db(), yubl, changes, true);
        notifyListeners(changes);
    }

    @Override
    public void deleteYubl(@NonNull String yublId) {
        DataChanges changes = new DataChanges();
        entityCleaner.deleteYubl(db(), yublId, changes);
        notifyListeners(changes);
    }

    /**
     * Each overload calls notifyListeners once per call, so marking a whole collection read sends
     * a single change set rather than one per yubl.
     */
    @Override
    public void markRead(@NonNull Collection<Yubl> yubls) {
        DataChanges changes = new DataChanges();
        entitySaver.markRead(db(), yubls, changes);
        notifyListeners(changes);
    }

    @Override
    public void markRead(@NonNull Yubl yubl) {
        DataChanges changes = new DataChanges();
        entitySaver.markRead(db(), yubl, changes);
        notifyListeners(changes);
    }

    @Override
    public void markLeft(@NonNull Conversation conversation, boolean left) {
        DataChanges changes = new DataChanges();
        entitySaver.markLeft(db(), conversation, left, changes);
        notifyListeners(changes);
    }

    @Override
    public void markViewed(@NonNull Conversation conversation, boolean viewed) {
        DataChanges changes = new DataChanges();
        entitySaver.markViewed(db(), conversation, viewed, changes);
        notifyListeners(changes);
    }

    @Override
    public void setYublSharedInfo(@NonNull Yubl yubl, boolean sharedByMe, int shareCount) {
        DataChanges changes = new DataChanges();
        entitySaver.setSharedInfo(db(), yubl, sharedByMe, shareCount, changes);
        notifyListeners(changes);
    }

    @Override
    @Nullable
    public FileWrapper getNextFileUpload() {
        return entityLoader.getNextFileUpload(db());
    }

    @Override
    public void putFileUpload(@NonNull FileWrapper fileUpload) {
        // Listeners are not notified of file upload changes.
        entitySaver.putFileUpload(db(), fileUpload);
    }

    /**
     * Returns the row count from SQLiteDatabase.delete, which is 0 when no upload matched.
     */
    @Override
    public int deleteFileUpload(@NonNull FileWrapper fileUpload) {
        // Listeners are not notified of file upload changes.
        return entityCleaner.deleteFileUpload(db(), fileUpload);
    }

    /**
     * Passes a null owner to the loader, where the overload below passes the given owner id.
     */
    @Override
    @NonNull
    public List<FileWrapper> getOutstandingFileUploads() {
        return entityLoader.getOutstandingFileUploads(db(), null);
    }

    @Override
    @NonNull
    public List<FileWrapper> getOutstandingFileUploads(@NonNull String ownerId) {
        return entityLoader.getOutstandingFileUploads(db(), ownerId);
    }

    @Override
    @Nullable
    public Conversation getNextPendingConversation() {
        return entityLoader.getNextPendingConversation(db());
    }

    @Override
    @Nullable
    public Yubl getNextPendingYubl() {
        return entityLoader.getNextPendingYubl(db());
    }

    @Override
    @NonNull
    public SyncState getConversationSyncState(@NonNull String conversationId) {
        return entityLoader.getConversationSyncState(db(), conversationId);
    }

    @Override
    public void setConversationSyncState(@NonNull String conversationId, @NonNull SyncState syncState) {
        // Listeners are not notified of sync state changes.
        entitySaver.setConversationSyncState(db(), conversationId, syncState);
    }

    @Override
    @NonNull
    public SyncState getYublSyncState(@NonNull String yublId) {
        return entityLoader.getYublSyncState(db(), yublId);
    }

    @Override
    public void setYublSyncState(@NonNull String yublId, @NonNull SyncState syncState) {
        // Listeners are not notified of sync state changes.
        entitySaver.setYublSyncState(db(), yublId, syncState);
    }

    /**
     * Removes every stored yubl with this creator and notifies no listener.
     */
    @Override
    public void deleteYublsForUser(@NonNull String userId) {
        entityCleaner.deleteYublsForUser(db(), userId);
    }

    /**
     * The saver gets no DataChanges here, so the change set is built afterwards from a fresh load.
     * The reload must follow the save so the loaded conversation reflects the removal.
     */
    @Override
    public void removeUserFromConversation(String conversationId, String userId) {
        DataChanges changes = new DataChanges();
        entitySaver.removeUserFromConversation(db(), conversationId, userId);
        // For user removed captured the state of the conversation too.
        changes.conversationUpdated(entityLoader.getConversation(db(), conversationId));
        notifyListeners(changes);
    }

    /**
     * Delegates the wipe to the open helper; no listener is notified.
     */
    @Override
    public void clearAll() {
        dbOpenHelper.clearAll();
    }

    /**
     * Asks the helper for the database on every use instead of holding a reference, so each
     * operation uses whatever database the helper currently returns.
     */
    private SQLiteDatabase db() {
        return dbOpenHelper.getDatabase();
    }

    /**
     * Listeners run synchronously on the caller's thread while the lock is held. A listener that
     * adds or removes listeners from inside onDataChanges changes the ArrayList mid-iteration,
     * which throws ConcurrentModificationException.
     */
    private synchronized void notifyListeners(@NonNull DataChanges dataChanges) {
        for (DataAccessLayerListener listener : listeners)
            listener.onDataChanges(dataChanges);
    }
}

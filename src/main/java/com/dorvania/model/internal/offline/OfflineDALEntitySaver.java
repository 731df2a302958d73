/*
 * Writes conversations, yubls, users, relationships and file uploads into the offline SQLite
 * tables, and reports each insert or update to a DataChanges collector. Nested data is saved after
 * its parent: a stream's conversations are saved one by one, then each conversation's crowd and
 * recent user, then its yubls, and each yubl's creator and sharer. Before a row is rewritten, the
 * local read and viewed flags are read back from it so that server data does not reset them. Every
 * method works on the SQLiteDatabase it is handed and leaves transactions to the caller.
 */
package com.dorvania.model.internal.offline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvania.model.Conversation;
import com.dorvania.model.ConversationObject;
import com.dorvania.model.Crowd;
import com.dorvania.model.FileWrapper;
import com.dorvania.model.Model;
import com.dorvania.model.Relationship;
import com.dorvania.model.Stream;
import com.dorvania.model.SyncState;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;
import com.dorvania.model.internal.DataChanges;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

class OfflineDALEntitySaver {
    private static final String TAG = OfflineDALEntitySaver.class.getSimpleName();

    /**
     * Column names in these clauses must match the names created in OfflineDBOpenHelper, or
     * updates match no rows and fall through to inserts.
     */
    private static final String WHERE_USER_ID = UserColumns.USER_ID + " = ?";
    private static final String WHERE_YUBL_ID = "yubl_id = ?";
    private static final String WHERE_CONVERSATION_ID = "conversation_id = ?";

    /**
     * Passed as the nullColumnHack argument of insert and replace, so a ContentValues with no
     * entries makes the SQLite call fail instead of writing an all-null row.
     */
    private static final String NULL_COLUMN_HACK = null;

    /**
     * Turns model objects into column values. Each save method starts from its output and then
     * adds or overrides columns.
     */
    private final EntityContentValuesAdapter entityAdapter;

    protected OfflineDALEntitySaver() {
        this.entityAdapter = new EntityContentValuesAdapter();
    }

    /**
     * Saves the conversations in stream order, and each one fully before the next, so changes
     * records them in that order.
     */
    public void putStream(@NonNull SQLiteDatabase db, @NonNull Stream stream, @NonNull DataChanges changes) {
        for (Conversation conversation : stream) {
            putConversation(db, conversation, changes);
        }
    }

    public void putConversation(@NonNull SQLiteDatabase db, @NonNull Conversation conversation, @NonNull DataChanges changes) {
        // Reads the stored viewed flag first, because the adapted values would otherwise overwrite
        // the flag the user set locally. A conversation that is not yet stored counts as not
        // viewed.
        boolean viewed = isConversationViewed(db, conversation.getId());
        final ContentValues values = entityAdapter.adapt(conversation, viewed);
        // When a row with this conversation_id exists, this copies its _ID into values and returns
        // true, so the replace below is keyed to that stored row.
        final boolean update = OfflineDALUtils.updateId(db, OfflineDBOpenHelper.TABLE_CONVERSATION, values, "conversation_id", conversation.getId());

        if (update) {
            // Merges the stored yubl ids with the incoming ones, keeping stored order first. For
            // example, stored "a;b" and incoming [b, c] become "a;b;c", so yubls already cached
            // are not dropped by a partial page.
            final List<String> yublIds = getExistingYublIds(db, conversation.getId());
            final List<String> conversationYublIDs = getYublIdList(conversation);
            OfflineDALUtils.addAllIgnoreDuplicates(yublIds, conversationYublIDs);

            values.put("yubls", OfflineDALUtils.encodeStringList(yublIds));
            // On update the users column takes the incoming crowd's ids. A null crowd keeps the
            // stored list.
            values.put("users", OfflineDALUtils.encodeStringList(conversation.getCrowd() == null
                    ? getExistingUserIds(db, conversation.getId())
                    : OfflineDALUtils.getUserIds(conversation.getCrowd())));
        } else if (conversation.getCrowd() != null) {
            // On insert the users column is set only when a crowd is present. Otherwise it holds
            // whatever the adapter produced.
            values.put("users", OfflineDALUtils.encodeStringList(OfflineDALUtils.getUserIds(conversation.getCrowd())));
        }

        // The conversation row is written before its users and yubls, so the notifications follow
        // the same parent-first order.
        replace(db, OfflineDBOpenHelper.TABLE_CONVERSATION, values);
        if (update) {
            changes.conversationUpdated(conversation);
        } else {
            changes.conversationInserted(conversation);
        }

        final Crowd crowd = conversation.getCrowd();
        if (crowd != null) {
            putCrowd(db, crowd, changes);
        }

        final User user = conversation.getRecentUser();
        if (user != null) {
            putUser(db, user, changes);
        }

        final List<ConversationObject> yubls = conversation.getConversationObjects();
        if (yubls != null) {
            putYubls(db, yubls, changes, true);
        }
    }

    /**
     * Drops one user id from the stored users list of a conversation. Nothing happens if there is
     * no such row or its users column is null. List.remove takes out only the first match, and an
     * id that is not in the list leaves it unchanged.
     */
    public void removeUserFromConversation(@NonNull SQLiteDatabase db, String conversationId, String userId) {
        final Cursor cursor = db.query(false, OfflineDBOpenHelper.TABLE_CONVERSATION, ConversationColumns.ALL_COLUMNS, WHERE_CONVERSATION_ID, new String[]{conversationId}, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                final String userIdsJSON = cursor.getString(cursor.getColumnIndex("users"));
                final String[] userIds = OfflineDALUtils.decodeStringList(userIdsJSON);

                if (userIds != null) {
                    final List<String> userList = new ArrayList<>(Arrays.asList(userIds));
                    userList.remove(userId);
                    final ContentValues values = new ContentValues(ConversationColumns.ALL_COLUMNS.length);
                    // The whole stored row is copied into values, so the update rewrites every
                    // column with its current value and only users differs.
                    DatabaseUtils.cursorRowToContentValues(cursor, values);

                    values.put("users", OfflineDALUtils.encodeStringList(userList));
                    db.update(OfflineDBOpenHelper.TABLE_CONVERSATION, values, WHERE_CONVERSATION_ID, new String[]{conversationId});
                }
            }
        } finally {
            cursor.close();
        }
    }

    public void putCrowd(@NonNull SQLiteDatabase db, @NonNull Crowd crowd, @NonNull DataChanges changes) {
        for (User user : crowd) {
            putUser(db, user, changes);
        }
    }

    /**
     * Performs an upsert: it tries an update by user_id, and inserts only if no row matched. The
     * change is reported as an update or an insert to match.
     */
    public void putUser(@NonNull SQLiteDatabase db, @NonNull User user, @NonNull DataChanges changes) {
        final ContentValues values = entityAdapter.adapt(user);
        final int rowsEffected = db.update(OfflineDBOpenHelper.TABLE_USER, values, WHERE_USER_ID, new String[]{user.getId()});
        if (rowsEffected > 0) {
            changes.userUpdated(user);
        } else {
            db.insert(OfflineDBOpenHelper.TABLE_USER, NULL_COLUMN_HACK, values);
            changes.userInserted(user);
        }

        // Public yubls are stored without their creators (putUser false), so saving them does not
        // call putUser again for the same user.
        if (shouldCacheUserPublicYubls(user)) {
            final List<Yubl> yubls = user.getLastPublicYubls();
            if (yubls != null) {
                putYubls(db, yubls, changes, false);
            }
        }
    }

    /**
     * Caches public yubls for the signed-in account, for a user whose incoming relationshipTo is
     * "following", or for one whose copy returned by the dal says so. The incoming user is checked
     * first, so the dal lookup runs only when both earlier checks fail.
     */
    private boolean shouldCacheUserPublicYubls(User user) {
        return user.getId().equals(Model.account().getCurrentUserId()) || isUserRelationshipToFollowing(user)
                || isUserRelationshipToFollowing(Model.config().dal().getUser(user.getId()));
    }

    /**
     * Returns false for a null user or a null relationship. Only the exact string "following"
     * counts.
     */
    private boolean isUserRelationshipToFollowing(@Nullable User user) {
        boolean result = false;
        if (user != null) {
            final String relationship = user.getRelationshipTo();
            result = relationship != null && relationship.equals("following");
        }
        return result;
    }

    /**
     * Updates relationship columns only on users already stored. A relationship for an unknown
     * user is skipped rather than inserted, and is not reported. Reported users carry only their
     * id.
     */
    public void putRelationships(@NonNull SQLiteDatabase db, @NonNull List<Relationship> list, @NonNull DataChanges changes) {
        for(Relationship relationship : list) {
            final String userID = relationship.getUserId();
            final ContentValues values = entityAdapter.adapt(relationship);
            final int rowsUpdated = db.update(OfflineDBOpenHelper.TABLE_USER, values, WHERE_USER_ID, new String[] { userID });
            if(rowsUpdated > 0) {
                changes.userUpdated(new User(userID));
            }
        }

    }

    public void putYubl(@NonNull SQLiteDatabase db, @NonNull Yubl yubl, @NonNull DataChanges changes, boolean putUser) {
        // Keeps the locally stored read flag, in the same way as the viewed flag for
        // conversations. A yubl that is not yet stored counts as unread.
        boolean isRead = isYublRead(db, yubl.getId());
        final ContentValues values = entityAdapter.adapt(yubl, isRead);
        final int rowsEffected = db.update(OfflineDBOpenHelper.TABLE_YUBL, values, WHERE_YUBL_ID, new String[]{yubl.getId()});
        // Upsert by yubl_id: if the update matched zero rows, the yubl is inserted and reported as
        // inserted. Otherwise it is reported as updated.
        if (rowsEffected == 0) {
            db.insert(OfflineDBOpenHelper.TABLE_YUBL, NULL_COLUMN_HACK, values);
            changes.yublInserted(yubl);
        } else {
            changes.yublUpdated(yubl);
        }

        // When putUser is true, the creator and the sharer are each saved through putUser, which
        // may cache their public yubls as well.
        if(putUser) {
            final User user = yubl.getCreator();
            if (user != null) {
                putUser(db, user, changes);
            }

            final User sharer = yubl.getSharedBy();
            if (sharer != null) {
                putUser(db, sharer, changes);
            }
        }
    }

    public void markRead(@NonNull SQLiteDatabase db, @NonNull Collection<Yubl> yubls, @NonNull DataChanges changes) {
        for (Yubl yubl : yubls) {
            markRead(db, yubl, changes);
        }
    }

    /**
     * Sets only the read column. The yubl is reported as updated whether or not a row matched its
     * id.
     */
    public void markRead(@NonNull SQLiteDatabase db, @NonNull Yubl yubl, @NonNull DataChanges changes) {
        final ContentValues values = new ContentValues(1);
        values.put("read", true);
        db.update(OfflineDBOpenHelper.TABLE_YUBL, values, WHERE_YUBL_ID, new String[]{yubl.getId()});
        changes.yublUpdated(yubl);
    }

    /**
     * Writes only the viewed column, so the other conversation columns stay as stored. The change
     * is reported even when no row has this id.
     */
    public void markViewed(@NonNull SQLiteDatabase db, @NonNull Conversation conversation, boolean viewed, @NonNull DataChanges changes) {
        final ContentValues values = new ContentValues(1);
        values.put("viewed", viewed);
        db.update(OfflineDBOpenHelper.TABLE_CONVERSATION, values, WHERE_CONVERSATION_ID, new String[]{conversation.getId()});
        changes.conversationUpdated(conversation);
    }

    public void markLeft(@NonNull SQLiteDatabase db, @NonNull Conversation conversation, boolean left, @NonNull DataChanges changes) {
        final ContentValues values = new ContentValues(1);
        values.put("left", left);
        db.update(OfflineDBOpenHelper.TABLE_CONVERSATION, values, WHERE_CONVERSATION_ID, new String[]{conversation.getId()});
        changes.conversationUpdated(conversation);
    }

    /**
     * Updates the two share columns together and reports the yubl as updated whether or not a row
     * matched its id.
     */
    public void setSharedInfo(@NonNull SQLiteDatabase db, @NonNull Yubl yubl, boolean sharedByMe, int shareCount, @NonNull DataChanges changes) {
        final ContentValues values = new ContentValues(2);
        values.put("shared_by_me", sharedByMe);
        values.put("share_count", shareCount);

        db.update(OfflineDBOpenHelper.TABLE_YUBL, values, WHERE_YUBL_ID, new String[]{yubl.getId()});
        changes.yublUpdated(yubl);
    }

    /**
     * Only Yubl instances are saved. Other conversation objects in the list are skipped without
     * notice.
     */
    private <T extends ConversationObject> void putYubls(@NonNull SQLiteDatabase db, @NonNull List<T> yubls, @NonNull DataChanges changes, boolean putUser) {
        for (T object : yubls) {
            if (object instanceof Yubl)
                putYubl(db, (Yubl) object, changes, putUser);
        }
    }

    /**
     * SQLiteDatabase.replace returns -1 on failure. The failure is logged with the table and
     * values rather than thrown, so callers go on as if the write succeeded.
     */
    private void replace(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull ContentValues values) {
        final long result = db.replace(table, NULL_COLUMN_HACK, values);
        if (result < 0) {
            Log.e(TAG, "replace error for table: " + table + ", values: " + values);
        }
    }

    /**
     * Returns an empty, modifiable list when the conversation is not stored or its yubls column is
     * null, so callers can merge into it directly.
     */
    private List<String> getExistingYublIds(@NonNull SQLiteDatabase db, @NonNull String conversationId) {
        List<String> ids = new ArrayList<>();
        final Cursor cursor = db.query(false, OfflineDBOpenHelper.TABLE_CONVERSATION, new String[]{"yubls"}, WHERE_CONVERSATION_ID, new String[]{conversationId}, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                final String yublIds = cursor.getString(cursor.getColumnIndex("yubls"));
                String[] decodedStringList = OfflineDALUtils.decodeStringList(yublIds);
                if(decodedStringList != null) {
                    ids.addAll(Arrays.asList(decodedStringList));
                }
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private boolean isYublRead(@NonNull SQLiteDatabase db, @NonNull String id) {
        boolean result = false;
        final Cursor cursor = db.query(false, OfflineDBOpenHelper.TABLE_YUBL, new String[]{"read"}, WHERE_YUBL_ID, new String[]{id}, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("read");
                result = OfflineDALUtils.getBoolean(cursor, column);
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    private boolean isConversationViewed(@NonNull SQLiteDatabase db, @NonNull String id) {
        boolean result = false;
        final Cursor cursor = db.query(false, OfflineDBOpenHelper.TABLE_CONVERSATION, new String[]{"viewed"}, WHERE_CONVERSATION_ID, new String[]{id}, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("viewed");
                result = OfflineDALUtils.getBoolean(cursor, column);
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Collects the id of every conversation object, not only of Yubls. Returns an empty list when
     * the objects list is null.
     */
    private List<String> getYublIdList(Conversation conversation) {
        List<String> ids = new ArrayList<>();

        List<ConversationObject> conversationObjects = conversation.getConversationObjects();
        if(conversationObjects != null) {
            for(ConversationObject conversationObject : conversationObjects) {
                ids.add(conversationObject.getId());
            }
        }
        return ids;
    }

    /**
     * Always inserts a new row, so saving the same upload twice stores it twice.
     */
    public void putFileUpload(@NonNull SQLiteDatabase db, @NonNull FileWrapper fileWrapper) {
        final ContentValues values = entityAdapter.adapt(fileWrapper);
        db.insert(OfflineDBOpenHelper.TABLE_FILE_UPLOADS, NULL_COLUMN_HACK, values);
    }

    /**
     * Decodes the stored users column into a new list. The list is empty when there is no row or
     * the column is null.
     */
    private List<String> getExistingUserIds(@NonNull SQLiteDatabase db, @NonNull String conversationId) {
        List<String> ids = new ArrayList<>();
        final Cursor cursor = db.query(false, OfflineDBOpenHelper.TABLE_CONVERSATION, new String[]{"users"}, WHERE_CONVERSATION_ID, new String[]{conversationId}, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                final String userIds = cursor.getString(cursor.getColumnIndex("users"));
                String[] userIdsList = OfflineDALUtils.decodeStringList(userIds);
                if(userIdsList != null) {
                    ids.addAll(Arrays.asList(userIdsList));
                }
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * Builds a list with the stored ids first, then the crowd's ids that are not already present.
     * For example, stored [u1, u2] and crowd [u2, u3] give [u1, u2, u3]. A null crowd adds
     * nothing.
     */
    private List<String> getMergedUserIds(@NonNull SQLiteDatabase db, Conversation conversation) {
        List<String> userIds = new ArrayList<>();
        List<String> existingUserIds = getExistingUserIds(db, conversation.getId());

        OfflineDALUtils.addAllIgnoreDuplicates(userIds, existingUserIds);
        OfflineDALUtils.addAllIgnoreDuplicates(userIds, OfflineDALUtils.getUserIds(conversation.getCrowd()));

        return userIds;
    }

    /**
     * Rewrites the full stored row with sync_state set to the enum's name. A missing conversation
     * is left alone.
     */
    public void setConversationSyncState(@NonNull SQLiteDatabase db, @NonNull String conversationId, @NonNull SyncState syncState) {
        final Cursor cursor = db.query(false, OfflineDBOpenHelper.TABLE_CONVERSATION, ConversationColumns.ALL_COLUMNS, WHERE_CONVERSATION_ID, new String[]{conversationId}, null, null, null, null);
        try {
            if(cursor.moveToFirst()) {
                ContentValues values = new ContentValues(ConversationColumns.ALL_COLUMNS.length);
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                values.put("sync_state", syncState.name());
                db.update(OfflineDBOpenHelper.TABLE_CONVERSATION, values, WHERE_CONVERSATION_ID, new String[]{conversationId});
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Works the same way as setConversationSyncState, but on the yubl table, keyed by yubl_id.
     */
    public void setYublSyncState(@NonNull SQLiteDatabase db, @NonNull String yublId, @NonNull SyncState syncState) {
        final Cursor cursor = db.query(false, OfflineDBOpenHelper.TABLE_YUBL, YublColumns.ALL_COLUMNS, WHERE_YUBL_ID, new String[]{yublId}, null, null, null, null);
        try {
            if(cursor.moveToFirst()) {
                ContentValues values = new ContentValues(YublColumns.ALL_COLUMNS.length);
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                values.put("sync_state", syncState.name());
                db.update(OfflineDBOpenHelper.TABLE_YUBL, values, WHERE_YUBL_ID, new String[]{yublId});
            }
        } finally {
            cursor.close();
        }
    }
}

/*
 * Deletes conversations, yubls and file uploads from the local database. Each method runs one
 * delete on one table, with ? placeholders bound to the caller's values.
 */
package com.dorvania.model.internal.offline;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorvania.model.FileWrapper;
import com.dorvania.model.internal.DataChanges;

/**
 * Deletes yubl entities from the local DB.
 *
 */
class OfflineDALEntityCleaner {

    /**
     * Matches uploads with no owner, whether stored as NULL or as an empty string, because SQL's =
     * never matches NULL.
     */
    private static final String WHERE_FILE_UPLOAD_EMPTY_OWNER =
            "(" + FileUploadColumns.OWNER_ID + " IS null OR " +
                    FileUploadColumns.OWNER_ID + " = '') " +
                    "AND " + FileUploadColumns.LOCAL_URI + " = ? ";

    private static final String WHERE_FILE_UPLOAD =
            FileUploadColumns.OWNER_ID + " = ? AND " +
                    FileUploadColumns.LOCAL_URI + " = ? ";

    private static final String WHERE_YUBL_CREATOR_ID =
            "creator_id = ?";

    public void deleteConversation(@NonNull SQLiteDatabase db,
                                   @NonNull String conversationId,
                                   @NonNull DataChanges changes) {

        db.delete("conversation", ConversationColumns.CONVERSATION_ID + " = ?", new String[]{conversationId});
    }

    public void deleteYubl(@NonNull SQLiteDatabase db,
                           @NonNull String yublId,
                           @NonNull DataChanges changes) {

        db.delete("yubl", "yubl_id = ?", new String[]{yublId});
    }

    /**
     * Picks the where clause by owner. A null or empty owner uses the NULL-or-empty match, so the
     * upload is found however its owner was stored; otherwise both owner and local URI must match.
     * Returns the number of rows deleted.
     */
    public int deleteFileUpload(@NonNull SQLiteDatabase db, @NonNull FileWrapper fileWrapper) {
        // Delete by owner and local URI
        final String ownerId = fileWrapper.getOwnerId();
        final String whereClause;
        final String[] whereArgs;
        if (TextUtils.isEmpty(ownerId)) {
            whereClause = WHERE_FILE_UPLOAD_EMPTY_OWNER;
            whereArgs = new String[]{fileWrapper.getLocalUri()};
        } else {
            whereClause = WHERE_FILE_UPLOAD;
            whereArgs = new String[]{fileWrapper.getOwnerId(), fileWrapper.getLocalUri()};
        }

        return db.delete("file_upload",
                whereClause, whereArgs);
    }

    /**
     * Removes every yubl whose creator_id equals the user id, across all conversations.
     */
    public void deleteYublsForUser(@NonNull SQLiteDatabase db, @NonNull String userId) {
        db.delete("yubl", WHERE_YUBL_CREATOR_ID, new String[]{userId});
    }
}

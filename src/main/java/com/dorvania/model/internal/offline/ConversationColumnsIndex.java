/*
 * Looks up the position of every conversation column once per cursor, so rows can then be read by
 * index rather than by name on each access. The constructor resolves all thirteen names from
 * ConversationColumns against the given cursor. The resulting ints hold only for cursors with the
 * same projection.
 */
package com.dorvania.model.internal.offline;

import android.database.Cursor;
import android.support.annotation.NonNull;

/**
 * Cache the column indexes from a Conversation cursor.
 *
 */
class ConversationColumnsIndex {
    public final int id;
    public final int syncState;
    public final int conversationId;
    public final int updatedAt;
    public final int icon;
    public final int name;
    public final int viewed;
    public final int users;
    public final int recentUser;
    public final int yubls;
    public final int left;
    public final int muted;
    public final int participantCount;

    /**
     * Cursor.getColumnIndex returns -1 for a name missing from the projection, so a cursor queried
     * with only part of ALL_COLUMNS leaves those fields at -1 instead of failing here.
     */
    public ConversationColumnsIndex(@NonNull Cursor cursor) {
        id = cursor.getColumnIndex(ConversationColumns._ID);
        syncState = cursor.getColumnIndex(ConversationColumns.SYNC_STATE);
        conversationId = cursor.getColumnIndex(ConversationColumns.CONVERSATION_ID);
        updatedAt = cursor.getColumnIndex(ConversationColumns.UPDATED_AT);
        icon = cursor.getColumnIndex(ConversationColumns.ICON);
        name = cursor.getColumnIndex(ConversationColumns.NAME);
        viewed = cursor.getColumnIndex(ConversationColumns.VIEWED);
        users = cursor.getColumnIndex(ConversationColumns.USERS);
        recentUser = cursor.getColumnIndex(ConversationColumns.RECENT_USER);
        yubls = cursor.getColumnIndex(ConversationColumns.YUBLS);
        left = cursor.getColumnIndex(ConversationColumns.LEFT);
        muted = cursor.getColumnIndex(ConversationColumns.MUTED);
        participantCount = cursor.getColumnIndex(ConversationColumns.PARTICIPANT_COUNT);
    }
}

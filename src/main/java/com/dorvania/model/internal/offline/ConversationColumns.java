/*
 * Names the columns of the stored conversation table, on top of the _ID column inherited from
 * BaseColumns, and gathers them all in one ordered array.
 */
package com.dorvania.model.internal.offline;

import android.provider.BaseColumns;

/**
 * Definition of the DB columns for a stored Conversation.
 *
 */
interface ConversationColumns extends BaseColumns {
    String SYNC_STATE = "sync_state";
    String CONVERSATION_ID = "conversation_id";
    String UPDATED_AT = "updated_at";
    String ICON = "icon";
    String NAME = "name";
    String VIEWED = "viewed";
    String USERS = "users";
    String RECENT_USER = "recent_user";
    String YUBLS = "yubls";
    String LEFT = "left";
    String MUTED = "muted";
    String PARTICIPANT_COUNT = "participant_count";

    /**
     * Its length sets the starting size of the ContentValues built for a conversation, so it
     * includes _ID even though the adapter never writes that column.
     */
    String[] ALL_COLUMNS = {
            _ID,
            SYNC_STATE,
            CONVERSATION_ID,
            UPDATED_AT,
            ICON,
            NAME,
            VIEWED,
            USERS,
            RECENT_USER,
            YUBLS,
            LEFT,
            MUTED,
            PARTICIPANT_COUNT
    };
}

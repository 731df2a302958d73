/*
 * Caches, for one Cursor over Yubl rows, the position of each column named in YublColumns, so
 * per-row reads use an int instead of a name lookup. The constructor fills every field once, and
 * the fields never change afterwards. A column the query did not select resolves to -1. The
 * positions hold only for the cursor passed in, or for another cursor with the same projection.
 */
package com.dorvania.model.internal.offline;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

class YublColumnsIndex
{
    public final int id;

    public final int syncState;
    public final int conversationId;
    public final int yublId;
    public final int version;
    public final int type;
    public final int timestamp;
    public final int createdAt;
    public final int thumbUrl;
    public final int backgroundUrl;
    public final int backgroundColor;
    public final int creatorId;
    public final int shareCount;
    public final int sharedByMe;
    public final int sharedAt;
    /**
     * Despite its name, this holds the position of the SHARED_BY column; the constructor fills it
     * from YublColumns.SHARED_BY.
     */
    public final int shareBy;
    public final int state;
    public final int read;
    public final int elements;

    /**
     * With YublColumns.ALL_COLUMNS as the projection, each field matches its place in that array,
     * for example syncState 1 and elements 18. A narrower projection shifts these numbers or
     * leaves some at -1.
     */
    public YublColumnsIndex(@NonNull Cursor cursor)
    {
        id = cursor.getColumnIndex(BaseColumns._ID);
        syncState = cursor.getColumnIndex(YublColumns.SYNC_STATE);
        conversationId = cursor.getColumnIndex(YublColumns.CONVERSATION_ID);
        yublId = cursor.getColumnIndex(YublColumns.YUBL_ID);
        version = cursor.getColumnIndex(YublColumns.VERSION);
        type = cursor.getColumnIndex(YublColumns.TYPE);
        timestamp = cursor.getColumnIndex(YublColumns.TIMESTAMP);
        createdAt = cursor.getColumnIndex(YublColumns.CREATED_AT);
        thumbUrl = cursor.getColumnIndex(YublColumns.THUMB_URL);
        backgroundUrl = cursor.getColumnIndex(YublColumns.BACKGROUND_URL);
        backgroundColor = cursor.getColumnIndex(YublColumns.BACKGROUND_COLOR);
        creatorId = cursor.getColumnIndex(YublColumns.CREATOR_ID);
        shareCount = cursor.getColumnIndex(YublColumns.SHARE_COUNT);
        sharedByMe = cursor.getColumnIndex(YublColumns.SHARED_BY_ME);
        sharedAt = cursor.getColumnIndex(YublColumns.SHARED_AT);
        shareBy = cursor.getColumnIndex(YublColumns.SHARED_BY);
        state = cursor.getColumnIndex(YublColumns.STATE);
        read = cursor.getColumnIndex(YublColumns.READ);
        elements = cursor.getColumnIndex(YublColumns.ELEMENTS);
     }
}

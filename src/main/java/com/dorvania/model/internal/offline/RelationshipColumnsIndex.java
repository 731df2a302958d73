/*
 * Looks up, once per cursor, the positions of the user id and relationship columns, so that
 * reading rows uses stored ints instead of name lookups. A column missing from the cursor's
 * projection gets index -1.
 */
package com.dorvania.model.internal.offline;

import android.database.Cursor;
import android.support.annotation.NonNull;

class RelationshipColumnsIndex {

    public final int id;
    public final int userId;
    public final int relationshipFrom;
    public final int relationshipTo;

    public RelationshipColumnsIndex(@NonNull Cursor cursor) {
        id = cursor.getColumnIndex(UserColumns._ID);
        userId = cursor.getColumnIndex(UserColumns.USER_ID);
        relationshipFrom = cursor.getColumnIndex(UserColumns.RELATIONSHIP_FROM);
        relationshipTo = cursor.getColumnIndex(UserColumns.RELATIONSHIP_TO);
    }
}

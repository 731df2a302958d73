/*
 * Static helpers shared by the offline store: an id lookup that also prepares values for a
 * replace, ";"-joined encoding of string lists kept in single text columns, builders for SQL "?"
 * placeholder lists, an integer-to-boolean column read, and list merging that ignores duplicates.
 */
package com.dorvania.model.internal.offline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.Conversation;
import com.dorvania.model.Crowd;
import com.dorvania.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

class OfflineDALUtils {

    /**
     * Passed as the query limit so that an id lookup reads at most one row.
     */
    public static final String SINGLE_ROW = "1";

    private OfflineDALUtils() {
    }

    /**
     * Returns true when a row with this id exists, and in that case also puts its _ID into values,
     * a side effect the caller relies on for its later replace. Returns false and leaves values
     * untouched when there is no match or the cursor is null.
     */
    public static boolean updateId(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull ContentValues values, @NonNull String columnIdName, @NonNull String id) {
        boolean update = false;

        String where = columnIdName + " = ?";

        // copy the existing row id for the given object id into values
        final Cursor cursor = db.query(false, tableName, new String[] { BaseColumns._ID, columnIdName }, where, new String[]{id}, null, null, null, SINGLE_ROW);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                final int columnId = cursor.getColumnIndexOrThrow(BaseColumns._ID);
                values.put(BaseColumns._ID, cursor.getLong(columnId));
                update = true;
            }
            cursor.close();
        }
        return update;
    }

    /**
     * Falls back to the current time when updatedAt is null, so a timestamp is always set.
     */
    public static long getConversationTimestamp(@NonNull Conversation conversation) {
        final Date date = conversation.getUpdatedAt();
        return date == null ? System.currentTimeMillis() : date.getTime();
    }

    private static final String SQL_ARRAY_DELIMETER = ";";
    /**
     * Joins the items with ";". For example, [a, b, c] gives "a;b;c", and an empty list gives "".
     * An item that itself contains ";" decodes as more than one item.
     */
    public static String encodeStringList(@NonNull List<String> list) {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {
            result.append(list.get(i));

            if (i < list.size() - 1) {
                result.append(SQL_ARRAY_DELIMETER);
            }
        }

        return result.toString();
    }

    @Nullable
    public static String[] decodeStringList(@Nullable String list) {
        if (list == null) {
            return null;
        }
        // An empty string decodes to no items rather than [""]. The -1 limit keeps trailing empty
        // items, so "a;" gives [a, ""].
        return list.isEmpty() ? new String[0] : list.split(SQL_ARRAY_DELIMETER, -1);
    }

    /**
     * For example, ("id", 3) gives "id IN (?, ?, ?)". A length of 0 gives "id IN ()".
     */
    public static String buildSQL_IN(@NonNull String columnName, int length) {
        StringBuilder sql = new StringBuilder(columnName + " IN (");
        for (int i = 0; i < length; i++) {
            sql.append("?");

            if (i < length - 1) {
                sql.append(", ");
            }
        }

        sql.append(")");

        return sql.toString();
    }

    public static boolean getBoolean(@NonNull Cursor cursor, int columnIndex) {
        return cursor.getInt(columnIndex) != 0;
    }

    /**
     * Keeps the destination's order and appends only the items it does not yet contain. Because
     * each added item is checked on later passes, repeats inside the source are dropped too. Each
     * contains call scans the destination.
     */
    public static <T> void addAllIgnoreDuplicates(@NonNull Collection<T> destination, @NonNull Collection<T> source) {
        for (T item : source) {
            if (!destination.contains(item)) {
                destination.add(item);
            }
        }
    }

    public static List<String> getUserIds(@Nullable Crowd crowd) {
        final List<String> ids = new ArrayList<>();
        if (crowd != null) {
            for (User user : crowd) {
                ids.add(user.getId());
            }
        }
        return ids;
    }

    /**
     * For example, 3 gives "?, ?, ?" and 0 gives "".
     */
    @NonNull
    public static String generateSQLPlaceholders(int number) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < number; i++) {
            builder.append("?");
            if (i < number - 1) {
                builder.append(", ");
            }
        }

        return builder.toString();
    }
}

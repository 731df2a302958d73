/*
 * Owns the offline.db SQLite file and creates its five tables: conversation, yubl, element, user
 * and file_upload. Conversation, yubl and element each get an index on their id column. One
 * process-wide instance is handed out, and getDatabase always returns the writable database. Any
 * version change drops every table and builds them again empty, so the database is a cache that
 * can be rebuilt rather than a store to be migrated.
 */
package com.dorvania.model.internal.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

public class OfflineDBOpenHelper extends SQLiteOpenHelper {

    private static OfflineDBOpenHelper INSTANCE = null;
    /**
     * Builds the helper on the first call and returns that instance afterwards. Later context
     * arguments are ignored.
     */
    public static OfflineDBOpenHelper getInstance(@NonNull Context context) {
        if(INSTANCE == null) {
            INSTANCE = new OfflineDBOpenHelper(context);
        }
        return INSTANCE;
    }

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on next open, which erases every
     * cached row.
     */
    private static final int DATABASE_VERSION = 19;

    private static final String SQL_DROP_TABLE_FORMAT = "DROP TABLE IF EXISTS %s";
    private static final String SQL_INDEX_FORMAT = "CREATE INDEX %1$s ON %2$s (%3$s);";

    public static final String TABLE_CONVERSATION = "conversation";
    public static final String TABLE_YUBL = "yubl";
    public static final String TABLE_ELEMENT = "element";
    public static final String TABLE_USER = "user";
    public static final String TABLE_FILE_UPLOADS = "file_upload";

    private static final String DATABASE_NAME = "offline.db";

    private OfflineDBOpenHelper(@NonNull Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @NonNull
    protected SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createConversationsTable(db);
        createYublsTable(db);
        createElementsTable(db);
        createUsersTable(db);
        createFileUploadsTable(db);
    }

    /**
     * Deletes all rows but keeps the tables and indexes, unlike onUpgrade, which drops the tables.
     */
    void clearAll() {
        final SQLiteDatabase db = getDatabase();
        db.delete(TABLE_CONVERSATION, null, null);
        db.delete(TABLE_YUBL, null, null);
        db.delete(TABLE_ELEMENT, null, null);
        db.delete(TABLE_USER, null, null);
        db.delete(TABLE_FILE_UPLOADS, null, null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(String.format(SQL_DROP_TABLE_FORMAT, TABLE_CONVERSATION));
        db.execSQL(String.format(SQL_DROP_TABLE_FORMAT, TABLE_YUBL));
        db.execSQL(String.format(SQL_DROP_TABLE_FORMAT, TABLE_ELEMENT));
        db.execSQL(String.format(SQL_DROP_TABLE_FORMAT, TABLE_USER));
        db.execSQL(String.format(SQL_DROP_TABLE_FORMAT, TABLE_FILE_UPLOADS));
        onCreate(db);
    }

    private void createConversationsTable(@NonNull SQLiteDatabase db) {
        // The users and yubls columns hold ";"-joined id lists written by encodeStringList.
        // viewed, left and muted are numbers read as booleans through getBoolean, and sync_state
        // holds a SyncState name.
        final String create = new TableBuilder(TABLE_CONVERSATION)
                .text("sync_state")
                .text("conversation_id")
                .number("updated_at")
                .text("icon")
                .text("name")
                .number("viewed")
                .text("users")
                .text("recent_user")
                .text("yubls")
                .number("left")
                .number("muted")
                .number("participant_count")
                .build();
        db.execSQL(create);

        db.execSQL(getSQLCreateIndex(TABLE_CONVERSATION, "conversation_id"));
    }

    private void createYublsTable(@NonNull SQLiteDatabase db) {
        // The read and shared_by_me columns are numeric flags. The elements column is text. Yubls
        // are looked up by yubl_id, which gets an index below.
        final String create = new TableBuilder(TABLE_YUBL)
                .text("sync_state")
                .text("conversation_id")
                .text("yubl_id")
                .number("version")
                .text("type")
                .number("timestamp")
                .number("created_at")
                .text("thumb_url")
                .text("background_url")
                .number("background_color")
                .text("creator_id")
                .number("share_count")
                .number("shared_by_me")
                .text("shared_by")
                .number("shared_at")
                .text("state")
                .number("read")
                .text("elements")
                .build();
        db.execSQL(create);

        db.execSQL(getSQLCreateIndex(TABLE_YUBL, "yubl_id"));
    }

    private void createElementsTable(@NonNull SQLiteDatabase db) {
        final String create = new TableBuilder(TABLE_ELEMENT)
                .text("conversation_id")
                .text("yubl_id")
                .text("element_id")
                .text("data")
                .build();
        db.execSQL(create);

        db.execSQL(getSQLCreateIndex(TABLE_ELEMENT, "element_id"));
    }

    private void createUsersTable(@NonNull SQLiteDatabase db) {
        // Column names come from UserColumns, so RelationshipColumnsIndex and the saver's
        // WHERE_USER_ID refer to the same names. No index is created on user_id.
        final String create = new TableBuilder(TABLE_USER)
                .text(UserColumns.USER_ID)
                .text(UserColumns.USERNAME)
                .text(UserColumns.FIRST_NAME)
                .text(UserColumns.LAST_NAME)
                .number(UserColumns.ADMIN)
                .text(UserColumns.BIOGRAPHY)
                .text(UserColumns.PROFILE_IMAGE)
                .number(UserColumns.FOLLOWING)
                .number(UserColumns.FOLLOWERS)
                .text(UserColumns.LAST_PUBLIC_YUBLS)
                .text(UserColumns.COUNTRY_CODE)
                .text(UserColumns.PHONE_NUMBER)
                .number(UserColumns.PRIVATE_PROFILE)
                .text(UserColumns.PRIVACY)
                .text(UserColumns.USER_TYPE_NAME)
                .number(UserColumns.USER_TYPE_VERIFIED)
                .number(UserColumns.USER_TYPE_SHOW)
                .text(UserColumns.RELATIONSHIP_FROM)
                .text(UserColumns.RELATIONSHIP_TO)
                .build();
        db.execSQL(create);
    }

    private void createFileUploadsTable(@NonNull SQLiteDatabase db) {
        final String create = new TableBuilder(TABLE_FILE_UPLOADS)
                .text("owner_id")
                .text("file_type")
                .text("mime_type")
                .text("local_uri")
                .number("retries")
                .number("created_at")
                .build();
        db.execSQL(create);
    }

    /**
     * For example, ("yubl", "yubl_id") gives "CREATE INDEX yubl_yubl_id_index ON yubl (yubl_id);".
     */
    private String getSQLCreateIndex(@NonNull String table, @NonNull String column) {
        String indexName = table + "_" + column + "_index";
        return String.format(SQL_INDEX_FORMAT, indexName, table, column);
    }
}

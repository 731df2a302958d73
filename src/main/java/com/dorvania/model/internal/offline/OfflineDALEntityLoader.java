/*
 * Reads rows from the local SQLite tables conversation, yubl, user and file_upload and rebuilds
 * the app's model objects from them. Each public method runs one query, resolves column positions
 * once per cursor and hands each row to a private builder, closing the cursor in a finally block.
 * The builders call each other. A conversation pulls in its crowd, its recent user and its yubls,
 * and a yubl pulls in its creator and sharer. A user pulls in its last public yubls through a
 * builder that makes no further queries, which ends the chain. While nested queries run, the outer
 * cursor stays open.
 */
package com.dorvania.model.internal.offline;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.model.Background;
import com.dorvania.model.Conversation;
import com.dorvania.model.ConversationObject;
import com.dorvania.model.Crowd;
import com.dorvania.model.Element;
import com.dorvania.model.FileWrapper;
import com.dorvania.model.Relationship;
import com.dorvania.model.Stream;
import com.dorvania.model.SyncState;
import com.dorvania.model.User;
import com.dorvania.model.UserType;
import com.dorvania.model.Yubl;
import com.dorvania.model.internal.adapter.decoder.YublElementsJsonDecoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no per-call state, only static constants. The database handle is passed into every method,
 * so one instance can serve any number of calls.
 */
class OfflineDALEntityLoader {

    /**
     * Each "?" is bound from the selectionArgs array passed with the query, so ids are never
     * spliced into the SQL text.
     */
    private static final String WHERE_CONVERSATION_ID = "conversation_id = ?";
    /**
     * The %s is filled with the placeholder string from OfflineDALUtils.generateSQLPlaceholders,
     * sized to the number of excluded ids. The ids themselves are then bound as arguments.
     */
    private static final String WHERE_CONVERSATION_ID_NOT_IN_FORMAT = "conversation_id NOT IN (%s)";

    /**
     * Filled the same way as the NOT IN format, with one placeholder per user id passed to
     * getRelationships.
     */
    private static final String WHERE_RELATIONSHIP_FORMAT = "user_id IN (%s)";

    private static final String WHERE_USER_ID = "user_id = ?";

    private static final String WHERE_CONVERSATION_SYNC_STATE = "sync_state = ?";

    private static final String WHERE_YUBL_ID = "yubl_id = ?";
    private static final String WHERE_YUBL_CONVERSATION_ID = "conversation_id = ?";
    private static final String WHERE_YUBL_SYNC_STATE = "sync_state = ?";
    private static final String WHERE_YUBL_CONVERSATION_ID_AND_CREATOR_ID = "conversation_id = ? AND creator_id = ?";
    private static final String WHERE_FILE_UPLOAD_OWNER_ID = "owner_id = ?";

    /**
     * Matches the relationship_to column of the user table; getCrowdFollowing binds the literal
     * value "following" here.
     */
    private static final String WHERE_RELATIONSHIP_TO = "relationship_to = ?";

    private static final String TAG = OfflineDALEntityLoader.class.getSimpleName();

    /**
     * Only the columns getRelationships needs, so those relationship lookups skip the full user
     * row.
     */
    private static final String COLUMNS_RELATIONSHIP[] = { "_id", "user_id", "relationship_to", "relationship_from" };

    /**
     * Get stream objects by looking for all conversations other than the
     * public and explore conversations, and return them in a
     * {@link com.dorvania.model.Stream} object.
     * @return stream, empty if no conversations exist
     */
    @Nullable
    public Stream getStream(@NonNull final SQLiteDatabase db) {
        // These two conversation ids are excluded, so the stream holds every other stored
        // conversation.
        String[] filterIDs = new String[] { "public", "explore" };
        String sqlPlaceHolders = OfflineDALUtils.generateSQLPlaceholders(filterIDs.length);
        String sql = String.format(WHERE_CONVERSATION_ID_NOT_IN_FORMAT, sqlPlaceHolders);
        // No ORDER BY is given, so rows come back in whatever order SQLite returns them and are
        // put into the stream in that order.
        Cursor cursor = db.query(false, "conversation", ConversationColumns.ALL_COLUMNS, sql, filterIDs, null, null, null, null);
        Stream stream = new Stream();
        try {
            // With no matching rows the loop is skipped and an empty Stream is returned rather
            // than null.
            if (cursor.moveToFirst()) {
                // Column positions are looked up once from the cursor and reused for every row,
                // instead of resolving names per row.
                ConversationColumnsIndex columnsIndex = new ConversationColumnsIndex(cursor);
                do {
                    Conversation conversation = getConversation(db, cursor, columnsIndex);
                    stream.put(conversation);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return stream;
    }

    /**
     * Get conversation from local store for an id
     */
    @Nullable
    public Conversation getConversation(@NonNull final SQLiteDatabase db, @NonNull final String conversationId) {
        // If more than one row matched, only the first would be turned into a Conversation; with
        // no row the result is null.
        Cursor cursor = db.query(false, "conversation", ConversationColumns.ALL_COLUMNS, WHERE_CONVERSATION_ID, new String[] { conversationId }, null, null, null, null);
        Conversation conversation = null;
        try {
            if (cursor.moveToFirst()) {
                ConversationColumnsIndex columnsIndex = new ConversationColumnsIndex(cursor);
                conversation = getConversation(db, cursor, columnsIndex);
            }
        } finally {
            cursor.close();
        }
        return conversation;
    }

    /**
     * Builds a bare Conversation holding only the id and its yubls; name, crowd, sync state and
     * flags are not loaded. With no rows it returns a conversation with an empty list, never null.
     */
    public @NonNull Conversation getConversationYubls(@NonNull final SQLiteDatabase db, @NonNull final String conversationId) {
        final Cursor cursor = db.query(false, "yubl", YublColumns.ALL_COLUMNS, WHERE_YUBL_CONVERSATION_ID, new String[] { conversationId }, null, null, null, null);
        List<ConversationObject> conversationObjects = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                final YublColumnsIndex yublColumnsIndex = new YublColumnsIndex(cursor);
                do {
                    final Yubl yubl = getYubl(db, cursor, yublColumnsIndex);
                    // Skips a null yubl before adding it to the list.
                    if (yubl != null)
                        conversationObjects.add(yubl);
                }
                while (cursor.moveToNext());
            }
        }
        finally {
            cursor.close();
        }
        Conversation conversation = new Conversation(conversationId);
        conversation.setConversationObjects(conversationObjects);
        return conversation;
    }

    /**
     * Get all Yubls in the given conversation that were created by the given user
     *
     * @param db
     * @param conversationId
     * @param yublCreatorId
     * @return conversation holding the matching Yubls
     */
    public @Nullable Conversation getUserYubls(@NonNull final SQLiteDatabase db, @NonNull final String conversationId, @NonNull final String yublCreatorId) {
        // Both the conversation id and the creator id must match, so yubls by other users in the
        // same conversation are left out.
        final Cursor cursor = db.query(false, "yubl", YublColumns.ALL_COLUMNS, WHERE_YUBL_CONVERSATION_ID_AND_CREATOR_ID, new String[] { conversationId, yublCreatorId }, null, null, null, null);
        List<ConversationObject> conversationObjects = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                final YublColumnsIndex yublColumnsIndex = new YublColumnsIndex(cursor);
                do {
                    final Yubl yubl = getYubl(db, cursor, yublColumnsIndex);
                    if (yubl != null)
                        conversationObjects.add(yubl);
                }
                while (cursor.moveToNext());
            }
        }
        finally {
            cursor.close();
        }
        // Like getConversationYubls, the returned conversation carries only the id and the
        // matching yubls, with an empty list when nothing matched.
        Conversation conversation = new Conversation(conversationId);
        conversation.setConversationObjects(conversationObjects);
        return conversation;
    }

    /**
     * Get a user from the local store. If they exist then return the user object
     * otherwise return null.
     * @param userId
     * @return user, else null
     */
    @Nullable
    public User getUser(@NonNull final SQLiteDatabase db, @NonNull final String userId) {
        // Only the first matching row is used. Building it also loads that user's last public
        // yubls.
        Cursor cursor = db.query(false, "user", UserColumns.ALL_COLUMNS, WHERE_USER_ID, new String[] { userId }, null, null, null, null);
        User user = null;
        try {
            if (cursor.moveToFirst()) {
                UserColumnsIndex columnsIndex = new UserColumnsIndex(cursor);
                user = getUser(db, cursor, columnsIndex);
            }
        } finally {
            cursor.close();
        }
        return user;
    }

    /**
     * Get a Yubl from the local store by its id
     * @param db
     * @param yublId
     * @return yubl, else null
     */
    @Nullable
    public Yubl getYubl(@NonNull final SQLiteDatabase db, @NonNull final String yublId) {
        // Loads the yubl row and, through the row builder, also queries its creator and sharer
        // users.
        Cursor cursor = db.query(false, "yubl", YublColumns.ALL_COLUMNS, WHERE_YUBL_ID, new String[] { yublId }, null, null, null, null);
        Yubl yubl = null;
        try {
            if (cursor.moveToFirst()) {
                YublColumnsIndex columnsIndex = new YublColumnsIndex(cursor);
                yubl = getYubl(db, cursor, columnsIndex);
            }
        } finally {
            cursor.close();
        }
        return yubl;
    }

    /**
     * Get all users that the logged in user is following from the local store.
     * @return crowd in local store, else null
     */
    @Nullable
    public Crowd getCrowdFollowing(@NonNull final SQLiteDatabase db) {
        // Uses the query overload without the distinct flag and matches the stored relationship_to
        // text against "following".
        Cursor cursor = db.query("user", UserColumns.ALL_COLUMNS, WHERE_RELATIONSHIP_TO, new String[] { "following" }, null, null, null, null);
        Crowd crowd = null;
        try {
            // The Crowd is only created when at least one row exists, so an empty result yields
            // null rather than an empty crowd.
            if (cursor.moveToFirst()) {
                crowd = new Crowd();
                UserColumnsIndex columnsIndex = new UserColumnsIndex(cursor);
                do {
                    User user = getUser(db, cursor, columnsIndex);
                    crowd.add(user);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return crowd;
    }

    public @Nullable FileWrapper getNextFileUpload(@NonNull final SQLiteDatabase db) {
        // No selection and no ORDER BY, so this returns whichever row SQLite yields first. The row
        // is only read, not deleted, so repeated calls return the same upload until it is removed
        // elsewhere.
        Cursor cursor = db.query(false, "file_upload", FileUploadColumns.ALL_COLUMNS, null, null, null, null, null, null);
        FileWrapper fileWrapper = null;
        try {
            if (cursor.moveToFirst()) {
                final FileUploadColumnsIndex columnsIndex = new FileUploadColumnsIndex(cursor);
                // Only owner id, file type, mime type and local URI are read into the wrapper;
                // other file_upload columns are ignored.
                fileWrapper = new FileWrapper(cursor.getString(columnsIndex.ownerId), cursor.getString(columnsIndex.fileType),
                        cursor.getString(columnsIndex.mimeType), cursor.getString(columnsIndex.localUri));
            }
        } finally {
            cursor.close();
        }
        return fileWrapper;
    }

    public @NonNull List<FileWrapper> getOutstandingFileUploads(@NonNull final SQLiteDatabase db, @Nullable final String ownerId) {
        String selection = null;
        String[] selectionArg = null;
        // A null ownerId leaves selection and arguments null, so every row in file_upload is
        // returned. Otherwise only that owner's uploads are returned.
        if (ownerId != null) {
            selection = WHERE_FILE_UPLOAD_OWNER_ID;
            selectionArg = new String[] { ownerId };
        }
        Cursor cursor = db.query(false, "file_upload", FileUploadColumns.ALL_COLUMNS, selection, selectionArg, null, null, null, null);
        List<FileWrapper> files;
        try {
            files = new ArrayList<>();
            // The list is created before the cursor is checked, so an empty table gives an empty
            // list, never null.
            if (cursor.moveToFirst()) {
                final FileUploadColumnsIndex columnsIndex = new FileUploadColumnsIndex(cursor);
                do {
                    final FileWrapper fileWrapper = new FileWrapper(cursor.getString(columnsIndex.ownerId), cursor.getString(columnsIndex.fileType),
                            cursor.getString(columnsIndex.mimeType), cursor.getString(columnsIndex.localUri));
                    files.add(fileWrapper);
                }
                while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return files;
    }

    /**
     * Get relationships for a list of user ids
     *
     * @param db
     * @param userIds
     * @return relationships, else empty list
     */
    public @NonNull List<Relationship> getRelationships(@NonNull final SQLiteDatabase db, @NonNull final List<String> userIds) {
        List<Relationship> relationships = new ArrayList<>();
        int total = userIds.size();
        // Returning early avoids building "user_id IN ()", which has no placeholders and is not
        // valid SQL.
        if (total == 0) {
            return relationships;
        }
        // One placeholder per id. For example, three ids give three placeholders bound to idArray
        // in the list's order.
        String sqlPlaceHolders = OfflineDALUtils.generateSQLPlaceholders(total);
        String sql = String.format(WHERE_RELATIONSHIP_FORMAT, sqlPlaceHolders);
        String[] idArray = new String[total];
        userIds.toArray(idArray);
        // Unlike most queries here, this uses the seven-argument overload with the narrowed column
        // set from COLUMNS_RELATIONSHIP.
        Cursor cursor = db.query("user", COLUMNS_RELATIONSHIP, sql, idArray, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                RelationshipColumnsIndex relationshipColumnsIndex = new RelationshipColumnsIndex(cursor);
                do {
                    String userId = cursor.getString(relationshipColumnsIndex.userId);
                    // The constructor takes relationship_from before relationship_to, the reverse
                    // of their order in COLUMNS_RELATIONSHIP, so keep the argument order as
                    // written.
                    Relationship relationship = new Relationship(userId, cursor.getString(relationshipColumnsIndex.relationshipFrom), cursor.getString(relationshipColumnsIndex.relationshipTo));
                    relationships.add(relationship);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return relationships;
    }

    public Conversation getNextPendingConversation(@NonNull final SQLiteDatabase db) {
        // sync_state is stored as the enum constant's name, so PENDING.name() is the text
        // compared. Only the first pending row is used.
        Cursor cursor = db.query("conversation", ConversationColumns.ALL_COLUMNS, WHERE_CONVERSATION_SYNC_STATE, new String[] { SyncState.PENDING.name() }, null, null, null, null);
        try {
            // Returning inside the try still runs the finally, so the cursor is closed on both the
            // null path and the normal path.
            if (!cursor.moveToFirst())
                return null;
            final ConversationColumnsIndex columnsIndex = new ConversationColumnsIndex(cursor);
            // The row is fully built, including its nested crowd, user and yubl queries, before
            // the finally closes this cursor.
            return getConversation(db, cursor, columnsIndex);
        } finally {
            cursor.close();
        }
    }

    public Yubl getNextPendingYubl(@NonNull final SQLiteDatabase db) {
        // Works like getNextPendingConversation but on the yubl table. Which pending yubl comes
        // first is not fixed by any ORDER BY.
        Cursor cursor = db.query("yubl", YublColumns.ALL_COLUMNS, WHERE_YUBL_SYNC_STATE, new String[] { SyncState.PENDING.name() }, null, null, null, null);
        try {
            if (!cursor.moveToFirst())
                return null;
            final YublColumnsIndex columnsIndex = new YublColumnsIndex(cursor);
            return getYubl(db, cursor, columnsIndex);
        } finally {
            cursor.close();
        }
    }

    public @NonNull SyncState getConversationSyncState(@NonNull final SQLiteDatabase db, @NonNull final String conversationId) {
        Cursor cursor = db.query("conversation", ConversationColumns.ALL_COLUMNS, WHERE_CONVERSATION_ID, new String[] { conversationId }, null, null, null, null);
        // Stays null when no row matches; the null is then passed to SyncState.from, which decides
        // the state returned for a missing conversation.
        String syncStateString = null;
        try {
            if (cursor.moveToFirst()) {
                ConversationColumnsIndex columnsIndex = new ConversationColumnsIndex(cursor);
                syncStateString = cursor.getString(columnsIndex.syncState);
            }
        } finally {
            cursor.close();
        }
        final SyncState syncState = SyncState.from(syncStateString);
        return syncState;
    }

    public @NonNull SyncState getYublSyncState(@NonNull final SQLiteDatabase db, @NonNull final String yublId) {
        // Fetches every yubl column although only sync_state is read. A missing yubl passes null
        // to SyncState.from, as with conversations.
        Cursor cursor = db.query("yubl", YublColumns.ALL_COLUMNS, WHERE_YUBL_ID, new String[] { yublId }, null, null, null, null);
        String syncStateString = null;
        try {
            if (cursor.moveToFirst()) {
                YublColumnsIndex columnsIndex = new YublColumnsIndex(cursor);
                syncStateString = cursor.getString(columnsIndex.syncState);
            }
        } finally {
            cursor.close();
        }
        final SyncState syncState = SyncState.from(syncStateString);
        return syncState;
    }

    /**
     * Build a conversation object from the current row of the cursor, together
     * with its crowd, recent user and yubls from the local store.
     * @param cursor
     * @param columnsIndex
     * @return conversation
     */
    @NonNull
    private Conversation getConversation(@NonNull final SQLiteDatabase db, @NonNull Cursor cursor, @NonNull ConversationColumnsIndex columnsIndex) {

        // Scalar columns are copied straight from the current row. updatedAt is read as a long of
        // epoch milliseconds.
        Conversation conversation = new Conversation(cursor.getString(columnsIndex.conversationId));
        conversation.setSyncState(SyncState.from(cursor.getString(columnsIndex.syncState)));
        conversation.setUpdatedAt(new Date(cursor.getLong(columnsIndex.updatedAt)));
        conversation.setIcon(cursor.getString(columnsIndex.icon));
        conversation.setName(cursor.getString(columnsIndex.name));
        // The three flags are read through OfflineDALUtils.getBoolean rather than directly,
        // matching how other boolean columns are read here.
        conversation.setViewed(OfflineDALUtils.getBoolean(cursor, columnsIndex.viewed));
        conversation.setLeft(OfflineDALUtils.getBoolean(cursor, columnsIndex.left));
        conversation.setMuted(OfflineDALUtils.getBoolean(cursor, columnsIndex.muted));
        conversation.setParticipantCount(cursor.getInt(columnsIndex.participantCount));

        String userRawStringArray = cursor.getString(columnsIndex.users);
        // The users column holds an encoded list of ids. It is decoded and the matching user rows
        // are queried, so the crowd holds only ids that exist in the user table.
        String[] userArray = OfflineDALUtils.decodeStringList(userRawStringArray);
        Crowd crowd = getCrowd(db, userArray);

        conversation.setCrowd(crowd);

        String recentUserId = cursor.getString(columnsIndex.recentUser);
        // TextUtils.isEmpty covers both null and the empty string, so either one leaves the recent
        // user unset and avoids a pointless lookup.
        if (!TextUtils.isEmpty((recentUserId))) {
            User recentUser = getUser(db, recentUserId);
            conversation.setRecentUser(recentUser);
        }

        // A second query on the yubl table by this conversation's id, run while the caller's
        // conversation cursor is still open.
        List<Yubl> yubls = getYubls(db, conversation.getId());

        // Conversation objects are only replaced when at least one yubl was found; otherwise the
        // Conversation keeps whatever default it was built with.
        if (yubls != null && !yubls.isEmpty()) {
            conversation.setConversationObjects(asConversationObjectsList(yubls));
        }

        return conversation;
    }

    @Nullable
    private Crowd getCrowd(@NonNull final SQLiteDatabase db, @Nullable String[] userIDs) {
        // Returning null here avoids an IN clause with zero placeholders, so a conversation with
        // no stored user ids gets a null crowd.
        if (userIDs == null || userIDs.length == 0) {
            return null;
        }
        // buildSQL_IN supplies a user_id IN clause sized to the id count, and the ids are bound as
        // its arguments.
        Cursor cursor = db.query("user", UserColumns.ALL_COLUMNS, OfflineDALUtils.buildSQL_IN("user_id", userIDs.length), userIDs, null, null, null, null);
        // Ids with no matching user row are simply absent, so this crowd can be empty but is
        // non-null once a query ran.
        Crowd crowd = new Crowd();
        try {
            if (cursor.moveToFirst()) {
                UserColumnsIndex userColumnsIndex = new UserColumnsIndex(cursor);
                do {
                    User user = getUser(db, cursor, userColumnsIndex);
                    crowd.add(user);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return crowd;
    }

    /**
     * Build a user object from the current row of a cursor that is already
     * iterating over the user table, together with the user's last public yubls.
     * @param cursor
     * @param columnsIndex
     * @return user
     */
    @Nullable
    private User getUser(@NonNull final SQLiteDatabase db, @NonNull Cursor cursor, @NonNull UserColumnsIndex columnsIndex) {
        // Reads the row the caller's cursor is positioned on; it does not move the cursor.
        User user = new User(cursor.getString(columnsIndex.userId));
        user.setUsername(cursor.getString(columnsIndex.username));
        user.setFirstName(cursor.getString(columnsIndex.firstName));
        user.setLastName(cursor.getString(columnsIndex.lastName));
        user.setAdmin(OfflineDALUtils.getBoolean(cursor, columnsIndex.admin));
        String biographyColumn = cursor.getString(columnsIndex.biography);
        // A stored literal text "null" is treated the same as a real SQL NULL, so the user never
        // ends up with the word "null" as a biography.
        if ((biographyColumn == null) || biographyColumn.equals("null")) {
            biographyColumn = null;
        }
        user.setBiography(biographyColumn);
        user.setProfileImage(cursor.getString(columnsIndex.profileImage));
        user.setFollowing(cursor.getInt(columnsIndex.following));
        user.setFollowers(cursor.getInt(columnsIndex.followers));
        user.setCountryCode(cursor.getString(columnsIndex.countryCode));
        user.setPhoneNumber(cursor.getString(columnsIndex.phoneNumber));
        user.setPrivate(OfflineDALUtils.getBoolean(cursor, columnsIndex.privateProfile));
        user.setPrivacy(cursor.getString(columnsIndex.privacy));
        user.setRelationshipFrom(cursor.getString(columnsIndex.relationshipFrom));
        user.setRelationshipTo(cursor.getString(columnsIndex.relationshipTo));

        // The user type is rebuilt from three flat columns on the user row rather than from a
        // separate table.
        UserType userType = new UserType();
        userType.setName(cursor.getString(columnsIndex.userTypeName));
        userType.setVerified(OfflineDALUtils.getBoolean(cursor, columnsIndex.userTypeVerified));
        userType.setShow(OfflineDALUtils.getBoolean(cursor, columnsIndex.userTypeShow));

        user.setType(userType);

        // Get last public yubls for the user

        String yublRawStringArray = cursor.getString(columnsIndex.lastPublicYubls);
        // Yields null or an empty array when the user has no stored public yubl ids, and getYubls
        // then returns null.
        String[] yublArray = OfflineDALUtils.decodeStringList(yublRawStringArray);
        // The user is passed in so the creator-aware builder can attach it directly. Using the
        // database-backed builder instead would query this user again, which would load their
        // yubls again, without end.
        List<Yubl> yubls = getYubls(db, user, yublArray);

        user.setLastPublicYubls(yubls);

        return user;
    }

    @Nullable
    private List<Yubl> getYubls(@NonNull final SQLiteDatabase db, @Nullable String conversationId) {
        String selection = WHERE_YUBL_CONVERSATION_ID;
        // The conversation id is bound as the only argument, so the query returns every yubl
        // stored for that conversation, in no set order.
        Cursor cursor = db.query(false, "yubl", YublColumns.ALL_COLUMNS, selection, new String[] { conversationId }, null, null, null, null);
        List<Yubl> yubls = new ArrayList<Yubl>();
        try {
            if (cursor.moveToFirst()) {
                YublColumnsIndex yublColumnsIndex = new YublColumnsIndex(cursor);
                do {
                    Yubl yubl = getYubl(db, cursor, yublColumnsIndex);
                    if (yubl != null) {
                        yubls.add(yubl);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // Always returns a list, empty when no rows matched.
        return yubls;
    }

    @Nullable
    private List<Yubl> getYubls(@NonNull final SQLiteDatabase db, @NonNull final User creator, @Nullable String[] yublIDs) {
        // No ids means no IN clause can be built, so null is returned, the same result as ids that
        // match no rows.
        if (yublIDs == null || yublIDs.length == 0)
            return null;

        Cursor cursor = db.query("yubl", YublColumns.ALL_COLUMNS, OfflineDALUtils.buildSQL_IN("yubl_id", yublIDs.length), yublIDs, null, null, null, null);
        List<Yubl> yubls = null;
        try {
            if (cursor.moveToFirst()) {
                // getCount sizes the list to the number of matched rows up front.
                yubls = new ArrayList<>(cursor.getCount());

                YublColumnsIndex columnsIndex = new YublColumnsIndex(cursor);
                do {
                    // No database handle is passed, so this builder cannot trigger further
                    // queries, which keeps the user-yubl recursion bounded.
                    Yubl yubl = getYubl(cursor, columnsIndex, creator);
                    yubls.add(yubl);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return yubls;
    }

    @Nullable
    private List<ConversationObject> asConversationObjectsList(@NonNull final List<Yubl> yubls) {
        // A List<Yubl> cannot be passed where a List<ConversationObject> is expected, so the yubls
        // are copied into a list of the wider element type.
        List<ConversationObject> conversationObjects = new ArrayList<>(yubls.size());
        conversationObjects.addAll(yubls);
        return conversationObjects;
    }

    /**
     * Build a Yubl object from the current row of the cursor, loading its
     * creator and sharer from the local store.
     * @param db
     * @param cursor
     * @param columnsIndex
     * @return yubl
     */
    @Nullable
    private Yubl getYubl(@NonNull final SQLiteDatabase db, @NonNull Cursor cursor, @NonNull YublColumnsIndex columnsIndex) {
        // Type and id come first because the Yubl constructor needs them; the remaining fields are
        // set one by one.
        Yubl yubl = new Yubl(cursor.getString(columnsIndex.type), cursor.getString(columnsIndex.yublId));
        yubl.setSyncState(SyncState.from(cursor.getString(columnsIndex.syncState)));
        yubl.setConversationId(cursor.getString(columnsIndex.conversationId));
        yubl.setVersion(cursor.getInt(columnsIndex.version));
        long timestamp = cursor.getLong(columnsIndex.timestamp);
        // A stored 0 is treated as no timestamp and leaves the Yubl's own default. createdAt and
        // sharedAt below are always set, even from 0.
        if (timestamp != 0) {
            yubl.setTimestamp(new Date(timestamp));
        }
        yubl.setCreatedAt(new Date(cursor.getLong(columnsIndex.createdAt)));
        yubl.setThumbUrl(cursor.getString(columnsIndex.thumbUrl));
        Background background = new Background();
        background.setColor(cursor.getInt(columnsIndex.backgroundColor));
        background.setUrl(cursor.getString(columnsIndex.backgroundUrl));
        yubl.setBackground(background);
        String creatorId = cursor.getString(columnsIndex.creatorId);
        if (creatorId != null) {
            // Loads the full creator through the id-based getUser. That runs another query and
            // also builds the creator's last public yubls.
            User creator = getUser(db, creatorId);
            yubl.setCreator(creator);
        }
        yubl.setShareCount(cursor.getInt(columnsIndex.shareCount));
        yubl.setSharedByMe(OfflineDALUtils.getBoolean(cursor, columnsIndex.sharedByMe));
        yubl.setSharedAt(new Date(cursor.getLong(columnsIndex.sharedAt)));
        String shareBy = cursor.getString(columnsIndex.shareBy);
        // The sharer is looked up the same way, so a shared yubl costs up to two extra user
        // queries plus their public yubls.
        if (shareBy != null) {
            User sharedBy = getUser(db, shareBy);
            yubl.setSharedBy(sharedBy);
        }
        yubl.setState(cursor.getString(columnsIndex.state));
        yubl.setRead(OfflineDALUtils.getBoolean(cursor, columnsIndex.read));


        // For each element in the local store associate it to the yubl object
        String jsonString = cursor.getString(columnsIndex.elements);
        // A null elements column leaves the element list untouched.
        if (jsonString != null) {
            try {
                YublElementsJsonDecoder decoder = new YublElementsJsonDecoder();
                List<Element> elements = decoder.decode(jsonString);
                yubl.elements().addAll(elements);
            } catch (Exception e) {
                Log.e(TAG, "getYubl decode elements: ", e);
            }
        }
        return yubl;
    }

    @Nullable
    private Yubl getYubl(@NonNull Cursor cursor, @NonNull YublColumnsIndex columnsIndex, @NonNull User creator) {
            String type = cursor.getString(columnsIndex.type);
            Yubl yubl = new Yubl(type, cursor.getString(columnsIndex.yublId));
            yubl.setSyncState(SyncState.from(cursor.getString(columnsIndex.syncState)));
            yubl.setConversationId(cursor.getString(columnsIndex.conversationId));
            yubl.setVersion(cursor.getInt(columnsIndex.version));
            yubl.setCreatedAt(new Date(cursor.getLong(columnsIndex.createdAt)));
            yubl.setThumbUrl(cursor.getString(columnsIndex.thumbUrl));
            Background background = new Background();
            background.setColor(cursor.getInt(columnsIndex.backgroundColor));
            background.setUrl(cursor.getString(columnsIndex.backgroundUrl));
            yubl.setBackground(background);
            String yublCreatorId = cursor.getString(columnsIndex.creatorId);
            // The creator is attached only when the row's creator_id equals the given user's id.
            // Any other creator stays unset.
            if (yublCreatorId != null && yublCreatorId.equals(creator.getId())) {
                yubl.setCreator(creator);
            }
            yubl.setShareCount(cursor.getInt(columnsIndex.shareCount));
            yubl.setSharedByMe(OfflineDALUtils.getBoolean(cursor, columnsIndex.sharedByMe));
            yubl.setState(cursor.getString(columnsIndex.state));
            yubl.setRead(OfflineDALUtils.getBoolean(cursor, columnsIndex.read));

            // For each element in the local store associate it to the yubl object
            String jsonString = cursor.getString(columnsIndex.elements);
            // Elements are decoded the same way as in the database-backed builder, with the same
            // log-and-continue handling of failures.
            if (jsonString != null) {
                try {
                    YublElementsJsonDecoder decoder = new YublElementsJsonDecoder();
                    List<Element> elements = decoder.decode(jsonString);
                    yubl.elements().addAll(elements);
                } catch (Exception e) {
                    Log.e(TAG, "getYubl decode elements: ", e);
                }
            }
            return yubl;
    }
}

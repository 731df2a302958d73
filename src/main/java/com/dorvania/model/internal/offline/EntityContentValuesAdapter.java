/*
 * Turns conversations, users, relationships, yubls and file uploads into ContentValues rows whose
 * keys are the column names of the offline tables. Each public adapt overload builds a fresh
 * ContentValues and returns it without touching the database, so the caller decides whether it is
 * inserted or used for an update. Lists of related entities are stored as one encoded string of
 * their ids through OfflineDALUtils.encodeStringList, and a yubl's elements are stored as one JSON
 * string. Several nullable values, such as the recent user, the creator, the share date and the
 * background url, are left out of the row rather than written as null.
 */
package com.dorvania.model.internal.offline;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.model.Background;
import com.dorvania.model.Conversation;
import com.dorvania.model.ConversationObject;
import com.dorvania.model.Crowd;
import com.dorvania.model.Elements;
import com.dorvania.model.FileWrapper;
import com.dorvania.model.Relationship;
import com.dorvania.model.User;
import com.dorvania.model.UserType;
import com.dorvania.model.Yubl;
import com.dorvania.model.internal.adapter.encoder.YublElementsJsonEncoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Factory for creating ContentValues from Yubl entities.
 *
 */
class EntityContentValuesAdapter {

    private static final String TAG = EntityContentValuesAdapter.class.getSimpleName();

    /**
     * Holds no state, so one instance can adapt any number of entities in any order.
     */
    protected EntityContentValuesAdapter() {

    }

    /**
     * The viewed flag comes from the caller, not from the conversation object.
     */
    @NonNull
    public ContentValues adapt(@NonNull final Conversation conversation, final boolean viewed) {
        final ContentValues values = new ContentValues(ConversationColumns.ALL_COLUMNS.length);

        // The enum constant's name is written, not its ordinal, so reordering SyncState constants
        // does not change what is stored.
        values.put(ConversationColumns.SYNC_STATE, conversation.getSyncState().name());
        values.put(ConversationColumns.CONVERSATION_ID, conversation.getId());
        values.put(ConversationColumns.UPDATED_AT, OfflineDALUtils.getConversationTimestamp(conversation));
        values.put(ConversationColumns.ICON, conversation.getIcon());
        values.put(ConversationColumns.NAME, conversation.getName());
        values.put(ConversationColumns.VIEWED, viewed);
        values.put(ConversationColumns.MUTED, conversation.isMuted());
        // Null when the crowd is null or empty, which stores NULL in the users column rather than
        // an empty encoded list.
        values.put(ConversationColumns.USERS, encodeUserIDs(conversation.getCrowd()));
        values.put(ConversationColumns.LEFT, conversation.isLeft());
        values.put(ConversationColumns.PARTICIPANT_COUNT, conversation.getParticipantCount());

        // Without a recent user the key is omitted: an insert leaves the column at its default,
        // and an update keeps the previously stored recent user.
        User user = conversation.getRecentUser();
        if (user != null) {
            values.put(ConversationColumns.RECENT_USER, conversation.getRecentUser().getId());
        }
        // Only the ids of the conversation objects go into this column, in list order.
        values.put(ConversationColumns.YUBLS, encodeYublIDs(conversation.getConversationObjects()));

        return values;
    }

    /**
     * The keys are string literals here, so they must be kept in step with the user table's column
     * names by hand.
     */
    @NonNull
    public ContentValues adapt(@NonNull final User user) {
        final ContentValues values = new ContentValues(UserColumns.ALL_COLUMNS.length);

        values.put("user_id", user.getId());
        values.put("username", user.getUsername());
        values.put("first_name", user.getFirstName());
        values.put("last_name", user.getLastName());
        values.put("admin", user.isAdmin());
        values.put("biography", user.getBiography());
        values.put("profile_image", user.getProfileImage());
        values.put("following", user.getFollowing());
        values.put("followers", user.getFollowers());
        values.put("country_code", user.getCountryCode());
        values.put("phone_number", user.getPhoneNumber());
        values.put("private_profile", user.isPrivate());
        values.put("privacy", user.getPrivacy());

        // The three user type columns are written together, and only when the user has a type;
        // otherwise all three are left out.
        UserType type = user.getType();
        if (type != null) {
            values.put("user_type_name", type.getName());
            values.put("user_type_verified", type.isVerified());
            values.put("user_type_show", type.isShow());
        }
        // The ids of the user's last public yubls are stored, or NULL when there are none.
        values.put("last_public_yubls", encodeYublIDs(user.getLastPublicYubls()));

        return values;
    }

    @NonNull
    public ContentValues adapt(@NonNull final Relationship relationship) {
        final ContentValues values = new ContentValues(UserColumns.ALL_COLUMNS.length);

        values.put("user_id", relationship.getUserId());
        values.put("relationship_from", relationship.getFrom());
        values.put("relationship_to", relationship.getTo());

        return values;
    }

    /**
     * First fills the base yubl fields through adaptYubl, then adds version, creator, state and
     * the share columns.
     */
    @NonNull
    public ContentValues adapt(@NonNull Yubl yubl, final boolean isRead) {
        final ContentValues values = new ContentValues(YublColumns.ALL_COLUMNS.length);

        adaptYubl(yubl, isRead, values);

        values.put("version", yubl.getVersion());

        User creator = yubl.getCreator();
        if (creator != null) {
            values.put("creator_id", creator.getId());
        }
        values.put("state", yubl.getState());

        //share info
        values.put("shared_by_me", yubl.getSharedByMe());
        values.put("share_count", yubl.getShareCount());

        // Dates are stored as epoch milliseconds from Date.getTime. A null share date or sharer
        // leaves that column out of the row.
        final Date sharedAt = yubl.getSharedAt();
        if (sharedAt != null) {
            values.put("shared_at", sharedAt.getTime());
        }

        final User sharer = yubl.getSharedBy();
        if (sharer != null) {
            values.put("shared_by", sharer.getId());
        }

        return values;
    }

    /**
     * Adds sync state, ids, timestamps, read flag, type, background and elements to the values the
     * caller passes in, alongside anything already there.
     */
    private void adaptYubl(@NonNull Yubl yubl, final boolean isRead, ContentValues values) {

        values.put("sync_state", yubl.getSyncState().name());

        final String conversationId = yubl.getConversationId();
        // A null or empty conversation id is not written, so a yubl outside any conversation
        // leaves the column unset.
        if (!TextUtils.isEmpty(conversationId)) {
            values.put("conversation_id", conversationId);
        }

        final Date timestamp = yubl.getActualTimestamp();
        // A missing actual timestamp is stored as 0 rather than left out, so this path always sets
        // the timestamp column.
        final long timestampTime = timestamp != null ? timestamp.getTime() : 0;

        values.put("timestamp", timestampTime);

        final Date createdAt = yubl.getCreatedAt();
        if (createdAt != null) {
            values.put("created_at", createdAt.getTime());
        }

        values.put("yubl_id", yubl.getId());
        values.put("read", isRead);

        values.put("thumb_url", yubl.getThumbUrl());

        values.put("type", yubl.getType());

        final Background background = yubl.getBackground();
        if (background != null) {
            // The color is written whenever there is a background; the url only when it is
            // non-empty.
            values.put("background_color", background.getColor());

            if (!TextUtils.isEmpty(background.getUrl())) {
                values.put("background_url", background.getUrl());
            }
        }

        final Elements elements = yubl.elements();
        // A null or empty element list leaves the elements column out.
        if (elements != null && elements.size() > 0) {
            // Encoding failures are logged and swallowed, so the row is still returned, just
            // without the elements column.
            try {
                final YublElementsJsonEncoder jsonEncoder = new YublElementsJsonEncoder();
                final String elementsJson = jsonEncoder.encode(elements);
                values.put("elements", elementsJson);
            } catch (Exception e) {
                Log.e(TAG, "adapt Yubl: ", e);
            }
        }
    }

    /**
     * Collects the ids of the crowd's users in iteration order and encodes them as one string. It
     * returns null for a null or empty crowd, so this method never produces an encoded empty list.
     */
    @Nullable
    private String encodeUserIDs(@Nullable Crowd crowd) {
        String s = null;

        if (crowd != null && crowd.size() != 0) {
            final List<String> userIDs = new ArrayList<>(crowd.size());
            for (User user : crowd)
                userIDs.add(user.getId());
            s = OfflineDALUtils.encodeStringList(userIDs);
        }

        return s;
    }

    /**
     * Same scheme as encodeUserIDs. It is generic over ConversationObject, so it serves both a
     * conversation's objects and a user's last public yubls.
     */
    @Nullable
    private <T extends ConversationObject> String encodeYublIDs(@Nullable List<T> yubls) {
        String s = null;

        if (yubls != null && yubls.size() != 0) {
            final List<String> yublIDs = new ArrayList<>(yubls.size());
            for (ConversationObject yubl : yubls)
                yublIDs.add(yubl.getId());
            s = OfflineDALUtils.encodeStringList(yublIDs);
        }

        return s;
    }

    /**
     * Builds a file upload row. The retries count is always written as 0, whatever the wrapper
     * holds.
     */
    @NonNull
    public ContentValues adapt(@NonNull final FileWrapper fileUpload) {
        final ContentValues values = new ContentValues(FileUploadColumns.ALL_COLUMNS.length);

        values.put(FileUploadColumns.OWNER_ID, fileUpload.getOwnerId());
        values.put(FileUploadColumns.FILE_TYPE, fileUpload.getFileType());
        values.put(FileUploadColumns.MIME_TYPE, fileUpload.getMimeType());
        values.put(FileUploadColumns.LOCAL_URI, fileUpload.getLocalUri());
        values.put(FileUploadColumns.RETRIES, 0);
        values.put(FileUploadColumns.CREATED_AT, fileUpload.getCreatedAt());

        return values;
    }
}

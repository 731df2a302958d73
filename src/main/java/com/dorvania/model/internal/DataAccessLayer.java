/*
 * Storage contract for the app's local data: conversations with their yubls and users, single
 * yubls, a stream, the followed crowd, relationships, a queue of pending file uploads and per-id
 * sync states. It also registers DataAccessLayerListener instances, whose callback takes a
 * DataChanges batch. The interface fixes only signatures and nullness annotations; ordering and
 * storage are left to implementations.
 */
package com.dorvania.model.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.Conversation;
import com.dorvania.model.Crowd;
import com.dorvania.model.FileWrapper;
import com.dorvania.model.Relationship;
import com.dorvania.model.Stream;
import com.dorvania.model.SyncState;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;

import java.util.Collection;
import java.util.List;

public interface DataAccessLayer
{
	void addListener(@NonNull DataAccessLayerListener dataAccessLayerListener);
	void removeListener(@NonNull DataAccessLayerListener dataAccessLayerListener);

	/**
	 * Sync state is read and written per conversation id or yubl id; these getters are declared
	 * non-null, unlike most object getters here.
	 */
	@NonNull SyncState getConversationSyncState(@NonNull String conversationId);
	void setConversationSyncState(@NonNull String conversationId, @NonNull SyncState syncState);
	@NonNull SyncState getYublSyncState(@NonNull String yublId);
	void setYublSharedInfo(@NonNull Yubl yubl, boolean shareable, int shareCount);
	void setYublSyncState(@NonNull String yublId, @NonNull SyncState syncState);

	int deleteFileUpload(@NonNull FileWrapper fileWrapper);
	/**
	 * Declared nullable, while both getOutstandingFileUploads overloads return non-null lists;
	 * callers must handle null here.
	 */
	@Nullable FileWrapper getNextFileUpload();
	@NonNull List<FileWrapper> getOutstandingFileUploads();
	@NonNull List<FileWrapper> getOutstandingFileUploads(@NonNull String conversationId);
	void putFileUpload(@NonNull FileWrapper fileWrapper);

	@Nullable Conversation getNextPendingConversation();
	/**
	 * Declared non-null, unlike getConversation below, which may return null.
	 */
	@NonNull Conversation getYublsForConversation(@NonNull String conversationId);
	@Nullable Conversation getConversation(@NonNull String conversationId);
	void putConversation(@NonNull Conversation conversation);
	void deleteConversation(@NonNull String conversationId);
	@Nullable User getUser(@NonNull String userId);
	void putUser(@NonNull User user);

	@Nullable Yubl getNextPendingYubl();
	@Nullable Conversation getUserYubls(@NonNull String conversationId, @NonNull String creatorId);
	@Nullable Yubl getYubl(@NonNull String yublId);
	void putYubl(@NonNull Yubl yubl);
	void markRead(@NonNull Yubl yubl);
	void markRead(@NonNull Collection<Yubl> yubls);
	void deleteYubl(@NonNull String yublId);
	/**
	 * Its only argument is a conversation id.
	 */
	void deleteYublsForUser(@NonNull String conversationId);
	void clearAll();

	@Nullable Stream getStream();
	void putStream(@NonNull Stream stream);

	@Nullable Crowd getCrowdFollowing();
	void putCrowd(@NonNull Crowd crowd);

	void removeUserFromConversation(String conversationId, String userId);

	void markLeft(@NonNull Conversation conversation, boolean left);
	void markViewed(@NonNull Conversation conversation, boolean viewed);

	/**
	 * Relationships are looked up for a whole list of ids in one call.
	 */
	@NonNull List<Relationship> getRelationships(@NonNull List<String> ids);
	void putRelationships(List<Relationship> relationships);
}

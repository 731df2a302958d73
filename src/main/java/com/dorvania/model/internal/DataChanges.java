/*
 * Collects an ordered batch of DataChange entries, the argument of
 * DataAccessLayerListener.onDataChanges. Each helper builds one DataChange of the matching type
 * and attaches the object for inserts and updates or only the id for deletes. It then appends the
 * entry via addChange. Nothing is merged or deduplicated, so two updates of one yubl yield two
 * entries in call order.
 */
package com.dorvania.model.internal;

import android.support.annotation.NonNull;

import com.dorvania.model.Conversation;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;

import java.util.ArrayList;
import java.util.List;

public class DataChanges
{
	/**
	 * Created once and never replaced; getChanges returns this same list, so edits a caller makes
	 * to it alter the batch.
	 */
	private final List<DataChange> changes = new ArrayList<>();

	@NonNull
	public List<DataChange> getChanges()
	{
		return changes;
	}

	/**
	 * Returns this for chaining: addChange(a).addChange(b) leaves [a, b].
	 */
	@NonNull
	public DataChanges addChange(@NonNull DataChange change)
	{
		changes.add(change);
		return this;
	}

	public void conversationInserted(@NonNull Conversation conversation)
	{
		DataChange conversationChange = new DataChange(DataChange.Type.CONVERSATION_INSERTED);
		conversationChange.setConversation(conversation);
		addChange(conversationChange);
	}

	public void conversationUpdated(@NonNull Conversation conversation)
	{
		DataChange conversationChange = new DataChange(DataChange.Type.CONVERSATION_UPDATED);
		conversationChange.setConversation(conversation);
		addChange(conversationChange);
	}

	/**
	 * Deletes set only the id; getConversation on the resulting change stays null.
	 */
	public void conversationDeleted(@NonNull String conversationId)
	{
		DataChange conversationChange = new DataChange(DataChange.Type.CONVERSATION_DELETED);
		conversationChange.setConversationId(conversationId);
		addChange(conversationChange);
	}

	public void userInserted(@NonNull User user)
	{
		DataChange conversationChange = new DataChange(DataChange.Type.USER_INSERTED);
		conversationChange.setUser(user);
		addChange(conversationChange);
	}

	public void userUpdated(@NonNull User user)
	{
		DataChange conversationChange = new DataChange(DataChange.Type.USER_UPDATED);
		conversationChange.setUser(user);
		addChange(conversationChange);
	}

	public void userDeleted(@NonNull String userId)
	{
		DataChange conversationChange = new DataChange(DataChange.Type.USER_DELETED);
		conversationChange.setUserId(userId);
		addChange(conversationChange);
	}

	public void yublInserted(@NonNull Yubl yubl)
	{
		DataChange conversationChange = new DataChange(DataChange.Type.YUBL_INSERTED);
		conversationChange.setYubl(yubl);
		addChange(conversationChange);
	}

	public void yublUpdated(@NonNull Yubl yubl)
	{
		DataChange conversationChange = new DataChange(DataChange.Type.YUBL_UPDATED);
		conversationChange.setYubl(yubl);
		addChange(conversationChange);
	}

	/**
	 * Like the other delete helpers, records just the yubl id, read back via getYublId.
	 */
	public void yublDeleted(@NonNull String yublId)
	{
		DataChange conversationChange = new DataChange(DataChange.Type.YUBL_DELETED);
		conversationChange.setYublId(yublId);
		addChange(conversationChange);
	}
}

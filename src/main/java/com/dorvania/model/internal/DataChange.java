/*
 * Describes one stored-data change: a final Type set at construction plus whichever payload
 * setters were called. Payload fields start null, so readers should use the getter matching the
 * Type; in batches built by DataChanges, inserts and updates carry the object and deletes carry
 * only the id.
 */
package com.dorvania.model.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.Conversation;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;

public class DataChange
{
	/**
	 * Nine values: inserted, updated and deleted for each of conversation, user and yubl.
	 */
	public enum Type
	{
		CONVERSATION_INSERTED,
		CONVERSATION_UPDATED,
		CONVERSATION_DELETED,
		USER_INSERTED,
		USER_UPDATED,
		USER_DELETED,
		YUBL_INSERTED,
		YUBL_UPDATED,
		YUBL_DELETED,
	}

	private final Type type;
	/**
	 * Mutable payload fields; none is checked against the type, so any combination can be set.
	 */
	private Conversation conversation;
	private String conversationId;
	private User user;
	private String userId;
	private Yubl yubl;
	private String yublId;

	public DataChange(@NonNull Type type)
	{
		this.type = type;
	}

	@NonNull
	public Type getType()
	{
		return type;
	}

	@Nullable
	public Conversation getConversation()
	{
		return conversation;
	}

	public void setConversation(@NonNull Conversation conversation)
	{
		this.conversation = conversation;
	}

	@Nullable
	public String getConversationId()
	{
		return conversationId;
	}

	public void setConversationId(@NonNull String conversationId)
	{
		this.conversationId = conversationId;
	}

	@Nullable
	public User getUser()
	{
		return user;
	}

	public void setUser(@NonNull User user)
	{
		this.user = user;
	}

	@Nullable
	public String getUserId()
	{
		return userId;
	}

	public void setUserId(@NonNull String userId)
	{
		this.userId = userId;
	}

	@Nullable
	public Yubl getYubl()
	{
		return yubl;
	}

	public void setYubl(@NonNull Yubl yubl)
	{
		this.yubl = yubl;
	}

	@Nullable
	public String getYublId()
	{
		return yublId;
	}

	public void setYublId(@NonNull String yublId)
	{
		this.yublId = yublId;
	}
}

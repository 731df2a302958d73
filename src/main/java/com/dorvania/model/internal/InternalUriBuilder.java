package com.dorvania.model.internal;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.FileWrapper;

public class InternalUriBuilder
{
	public static final String AUTHORITY = "dorvania.com";
	public static final String SCHEME = "content";

	public static final String PATH_ACCOUNT = "account";
	public static final String PATH_AUTH = "auth";
	public static final String PATH_CONVERSATIONS = "conversations";
	public static final String PATH_STREAMS = "streams";
	public static final String PATH_CROWDS = "crowds";
	public static final String PATH_EVENTS = "events";
	public static final String PATH_USERS = "users";
	public static final String PATH_ELEMENTS = "elements";
	public static final String PATH_YUBLS = "yubls";
	public static final String PATH_ELEMENTSTATES = "elementstates";
	public static final String PATH_YUBLSTATES = "yublstates";
	public static final String PATH_CONVERSATION_USERS = "conversationusers";
	public static final String PATH_FILES = "files";
	public static final String PATH_REPORT = "report";
	public static final String PATH_USER_YUBLS = "user_yubls";

	public static final String ALL_WILDCARD = "*";

	private InternalUriBuilder() {}

	public static Uri buildUri(String path)
	{
		// Uri.Builder.path keeps '/' but encodes other reserved characters, unlike the varargs
		// overload.
		Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).path(path);
		return builder.build();
	}

	public static Uri buildUri(@NonNull String... paths)
	{
		Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY);
		for(String path : paths)
		{
			if((path != null) && (path.length() > 0))
			{
				// Segments are appended unencoded, so any '/' inside one, as in the formatted
				// strings below, produces extra path segments.
				builder.appendEncodedPath(path);
			}
		}
		return builder.build();
	}

	public static Uri fromAuth(String subPath)
	{
		return buildUri(PATH_AUTH, subPath);
	}

	public static Uri fromStream(String streamId)
	{
		return buildUri(PATH_STREAMS, streamId);
	}

	public static Uri fromConversation(String conversationId)
	{
		return buildUri(PATH_CONVERSATIONS, conversationId);
	}

	public static Uri fromCrowd(String crowdId)
	{
		return buildUri(PATH_CROWDS, crowdId);
	}

	public static Uri fromElement(String elementId)
	{
		return buildUri(PATH_ELEMENTS, elementId);
	}

	public static Uri fromElementState(String elementId)
	{
		return buildUri(PATH_ELEMENTSTATES, elementId);
	}

	public static Uri fromEvent(@NonNull String eventContext)
	{
		return buildUri(PATH_EVENTS, eventContext);
	}

	public static Uri fromEvent(@NonNull String eventContext, @Nullable String eventId)
	{
		// Context "chat" with eventId "e1" gives events/chat/e1; a null eventId gives events/chat.
		return buildUri(PATH_EVENTS, eventId == null ? eventContext : String.format("%1$s/%2$s", eventContext, eventId));
	}

	public static Uri fromFile(FileWrapper fileWrapper)
	{
		return buildUri(PATH_FILES, fileWrapper.getId());
	}

	public static Uri fromUser(String userId)
	{
		return buildUri(PATH_USERS, userId);
	}

	public static Uri fromUserWithAction(String userId, String action)
	{
		return buildUri(PATH_USERS, userId, action);
	}

	public static Uri fromYubl(String conversationId, String yublId)
	{
		return buildUri(PATH_YUBLS, String.format("%1$s/yubls/%2$s/data", conversationId, yublId));
	}

	public static Uri fromSharedYubl(String conversationId, String yublId)
	{
		// Gives yubls/<conversationId>/<yublId>/share under the same authority.
		return buildUri(PATH_YUBLS, String.format("%1$s/%2$s/share", conversationId, yublId));
	}

	public static Uri fromYublState(String conversationId, String yublId)
	{
		// Gives yublstates/<conversationId>/<yublId>.
		return buildUri(PATH_YUBLSTATES, String.format("%1$s/%2$s", conversationId, yublId));
	}

	public static Uri fromAccount(String subPath)
	{
		return buildUri(PATH_ACCOUNT, subPath);
	}

	public static Uri fromUserYubls(@NonNull String conversationId, @NonNull String yublCreatorId)
	{
		// A single String argument selects buildUri(String), so this path goes through path() and
		// begins with the literal "conversations", not PATH_USER_YUBLS; ("c1", "u1") gives
		// conversations/c1/user/u1.
		return buildUri(String.format("conversations/%1$s/user/%2$s", conversationId, yublCreatorId));
	}
}

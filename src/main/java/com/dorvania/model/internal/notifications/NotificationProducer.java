/*
 * Builds a RemoteEvent notification from a template looked up by type id and a list of input
 * strings. produce() pairs each template incoming-data entry with the input at the same index.
 * Entries of the form TYPE(NAME).ID start an asynchronous fetch of a user, conversation or yubl,
 * and all other entries are stored as plain values. Each fetch result, or a fallback object built
 * on error, goes into the shared dataObjects map, and its subscriber removes itself from the
 * pending list. When that list empties, constructNotification picks a message variant, fills the
 * placeholders in the title, body and tap parameters, and passes the event to the listener.
 */
package com.dorvania.model.internal.notifications;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Conversation;
import com.dorvania.model.Crowd;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.SyncState;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;
import com.dorvania.model.toolbox.PropertyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationProducer {

	private static final String TAG = NotificationProducer.class.getSimpleName();

	/**
	 * Gates the verbose Log.v progress messages written in onUpdate.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Variable names that findMessageTemplate reads: the acting user, the target user, and a plain
	 * value holding a user count.
	 */
	private static final String USER_SUBJECT = "SUBJECT";
	private static final String USER_OBJECT = "OBJECT";
	private static final String USER_COUNT = "USER_COUNT";

	/**
	 * Only a CHAT entry with this variable name becomes the notification's conversation, for
	 * choosing the variant and for setting the event's conversation.
	 */
	private static final String CHAT_MAIN = "MAIN";

	/**
	 * Plain-value keys read directly for the event's yubl id and thumbnail URL.
	 */
	private static final String YUBL_ID = "YUBL_ID";
	private static final String THUMB_URL = "THUMB_URL";

	/**
	 * Only these method names resolve in placeholders; callMethod maps them to getters.
	 */
	private static final String METHOD_ID = "ID";
	private static final String METHOD_FIRST_NAME = "FIRST_NAME";
	private static final String METHOD_NAME = "NAME";


	/**
	 * Top-level keys of dataObjects: VALUE holds raw input strings, and the others hold fetched
	 * objects by variable name.
	 */
	private static final String DATA_TYPE_VALUE = "VALUE";
	private static final String DATA_TYPE_USER = "USER";
	private static final String DATA_TYPE_YUBL = "YUBL";
	private static final String DATA_TYPE_CHAT = "CHAT";

	private final NotificationTemplate notificationTemplate;
	/**
	 * Two levels: data type key, then variable name, mapping to a raw string or a fetched object.
	 * produce and the subscribers write it, and text building reads it.
	 */
	private final Map<String, Map<String, Object>> dataObjects = new HashMap<>();

	/**
	 * Matches incoming entries such as USER(SUBJECT).ID, where group 1 is USER and group 2 is
	 * SUBJECT; any entry that fails to match becomes a plain value key.
	 */
	private static Pattern incomingObjectPattern = Pattern.compile("^([A-Z]+)\\(([A-Z0-9]+)\\)\\.ID$");
	/**
	 * Matches bracketed placeholders in the title and body: [NAME] for a plain value, or
	 * [TYPE(VAR).METHOD], e.g. [USER(SUBJECT).FIRST_NAME] gives groups 1, 3 and 4 as USER, SUBJECT
	 * and FIRST_NAME.
	 */
	private static Pattern variablePattern =
			Pattern.compile("\\[([A-Z_0-9]+)(\\(([A-Z0-9_]+)\\)\\.([A-Z_]+))?\\]");
	/**
	 * Same grammar without brackets, used for tap parameters; any run of capitals, digits or
	 * underscores counts as a reference, and one that resolves to nothing is replaced with an
	 * empty string.
	 */
	private static Pattern outdataPattern = Pattern.compile("([A-Z_0-9]+)(\\(([A-Z0-9_]+)\\)\\.([A-Z_]+))?");

	private final NotificationReadyListener callback;
	/**
	 * Pending fetches; the notification is built when this list becomes empty. produce iterates it
	 * under the list's own lock, while subscribers remove themselves from it in onUpdate.
	 */
	private final List<NotificationDataSubscriber> subscribers = Collections.synchronizedList(
			new ArrayList<NotificationDataSubscriber>());

	private final String typeId;
	private final List<String> inputData;
    /**
     * Main-looper handler used to deliver the error callback later when a fetch has no id to
     * request.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

	public NotificationProducer(
			Context context, String typeId, List<String> inputData, NotificationReadyListener callback) {
		this.typeId = typeId;
		this.inputData = inputData;
		this.callback = callback;
		// A null template makes produce do nothing.
		notificationTemplate = NotificationTemplateProvider.getInstance(context).getNotificationTemplate(typeId);
	}

	/**
	 * inputData must have exactly one entry per template incoming-data entry, or
	 * IndexOutOfBoundsException is thrown. subscribers is cleared here, but dataObjects keeps
	 * values from earlier calls.
	 */
	public void produce() {
		if (notificationTemplate != null) {
			int size = notificationTemplate.getIncomingData().size();
			if(size != inputData.size()) throw new IndexOutOfBoundsException(
					"Notification data size doesn't match expected size: " + typeId);

			subscribers.clear();

			// Latest CHAT id seen so far. Later YUBL entries receive it, so a YUBL listed before
			// any CHAT gets null and takes its error path.
			String chatId = null;
			for(int i = 0; i < size; i++) {
				String incomingDataPattern = notificationTemplate.getIncomingData().get(i);
				Matcher matcher = incomingObjectPattern.matcher(incomingDataPattern);
				if (matcher.matches()) {
					String typeName = matcher.group(1);
					String varName = matcher.group(2);
					String idValue = inputData.get(i);
					switch (typeName) {
						case DATA_TYPE_USER:
							subscribers.add(new UserDataSubscriber(varName, idValue));
							break;
						case DATA_TYPE_CHAT:
							subscribers.add(new ConversationDataSubscriber(varName, idValue));
							chatId = idValue;
							break;
						case DATA_TYPE_YUBL:
							subscribers.add(new YublDataSubscriber(varName, idValue, chatId));
							break;
					}
				} else {
					// A plain entry is stored under its own template text, e.g. entry USER_COUNT
					// with input "3" puts "3" at VALUE/USER_COUNT.
					if(dataObjects.get(DATA_TYPE_VALUE) == null)
						dataObjects.put(DATA_TYPE_VALUE, new HashMap<String, Object>());
					dataObjects.get(DATA_TYPE_VALUE).put(incomingDataPattern, inputData.get(i));
				}
			}
			// With nothing to fetch, the notification is built immediately; otherwise every fetch
			// starts here, and the last onUpdate builds it.
			if(subscribers.isEmpty()) constructNotification();
			else synchronized (subscribers) {
				for (NotificationDataSubscriber subscriber : subscribers) {
					subscriber.fetch();
				}
			}
		}
	}

	/**
	 * A conversation with no crowd counts as a group, as does one with more than two members; a
	 * crowd of exactly 2 is not a group.
	 */
	private boolean isGroupChat(Conversation conversation) {
		Crowd crowd = conversation.getCrowd();
		return crowd == null || crowd.size() > 2;
	}

	/**
	 * Named means a group or any conversation with a non-null name; this selects the WITH_NAME or
	 * NO_NAME variants.
	 */
	private boolean isNamedChat(Conversation conversation) {
		return isGroupChat(conversation) || conversation.getName() != null;
	}

	private Conversation getNotificationConversation() {
		return dataObjects.containsKey(DATA_TYPE_CHAT) ?(Conversation) dataObjects.get(DATA_TYPE_CHAT).get(CHAT_MAIN) : null;
	}

	/**
	 * A null user is never treated as the current account.
	 */
	private boolean isMe(User user) {
		return user != null && Model.account().isCurrentUser(user.getId());
	}

	private boolean isUserMatching(User user1, User user2) {
		return user1 != null && user1.equals(user2);
	}

	/**
	 * Both users must be present and unequal, so a null on either side gives false; this is not
	 * the exact negation of isUserMatching.
	 */
	private boolean isUserDifferent(User user1, User user2) {
		return user1 != null && user2 != null && !user1.equals(user2);
	}


	/**
	 * Conversations with id public or explore skip the private-chat variants in
	 * findMessageTemplate.
	 */
	private boolean isPublic(Conversation conversation) {
		return "public".equals(conversation.getId())
			|| "explore".equals(conversation.getId());
	}

	private User getUser(String name) {
		return dataObjects.containsKey(DATA_TYPE_USER) ? (User)dataObjects.get(DATA_TYPE_USER).get(name) : null;
	}

	private String getValue(String varName) {
		return dataObjects.containsKey(DATA_TYPE_VALUE) ? (String)dataObjects.get(DATA_TYPE_VALUE).get(varName) : null;
	}

	/**
	 * Tries the private-conversation variants first, then the user variants when there is a target
	 * user or a positive count, and finally ALL. The type returned may have no entry in the
	 * template map; constructNotification handles that case.
	 */
	private NotificationTemplate.MessageTemplateType findMessageTemplate(Collection<NotificationTemplate.MessageTemplateType> templatesInJson) {

		Conversation conversation = getNotificationConversation();
		User subject = getUser(USER_SUBJECT);
		User object = getUser(USER_OBJECT);
		String userCountData = getValue(USER_COUNT);
		// A non-numeric USER_COUNT value throws NumberFormatException here.
		int userCount = userCountData != null ?  Integer.parseInt(userCountData) : 0;

		NotificationTemplate.MessageTemplateType messageTemplate = null;

		if(conversation != null && !isPublic(conversation)) {
			messageTemplate =
					findMessageTemplateForPrivateConversation(templatesInJson, conversation, subject, object);
		}
		if(messageTemplate == null && (object != null || userCount > 0)) {
			messageTemplate = findMessageTemplateForUser(templatesInJson, object, userCount);
		}
		if(messageTemplate == null) messageTemplate = NotificationTemplate.MessageTemplateType.ALL;

		return messageTemplate;
	}

	private NotificationTemplate.MessageTemplateType findMessageTemplateForPrivateConversation(
			Collection<NotificationTemplate.MessageTemplateType> templatesInJson, Conversation conversation,
			User subject, User object) {
		// Returns the first type, in the collection's iteration order, whose condition holds.
		// Overlapping variants such as CHAT_WITH_NAME and MY_IN_CHAT_WITH_NAME can both match, so
		// iteration order decides between them.
		for(NotificationTemplate.MessageTemplateType type : templatesInJson) {
			boolean match = false;
			switch (type) {
				case MY_IN_CHAT_NO_NAME:
					match = !isNamedChat(conversation) && isMe(object);
					break;
				case MY_IN_CHAT_WITH_NAME:
					match = isNamedChat(conversation) && isMe(object);
					break;
				case THEIR_IN_CHAT_WITH_NAME:
					match = isNamedChat(conversation)
							&& !isMe(object) && isUserMatching(subject, object);
					break;
				case THEIR_IN_CHAT_NO_NAME:
					match = !isNamedChat(conversation)
							&& !isMe(object) && isUserMatching(subject, object);
					break;
				case THEIR_OTHER_IN_CHAT_WITH_NAME:
					match = isNamedChat(conversation)
							&& !isMe(object) && isUserDifferent(subject, object);
					break;
				case THEIR_OTHER_IN_CHAT_NO_NAME:
					match = !isNamedChat(conversation)
							&& !isMe(object) && isUserDifferent(subject, object);
					break;
				case CHAT_NO_NAME:
					match = !isNamedChat(conversation);
					break;
				case CHAT_WITH_NAME:
					match = isNamedChat(conversation);
					break;
			}
			if(match) return type;
		}
		return null;
	}

	private NotificationTemplate.MessageTemplateType findMessageTemplateForUser(
			Collection<NotificationTemplate.MessageTemplateType> templatesInJson, User object, int userCount) {
		// OTHER needs exactly one counted user, while OTHERS needs more than one. For example, a
		// count of 3 with a target user who is not the current account gives OTHERS.
		for(NotificationTemplate.MessageTemplateType type : templatesInJson) {
			boolean match = false;
			switch (type) {
				case ME:
					match = object != null && isMe(object);
					break;
				case OTHER:
					match = object != null && !isMe(object) && userCount == 1;
					break;
				case OTHERS:
					match = userCount > 1;
					break;
			}
			if(match) return type;
		}
		return null;
	}

	/**
	 * Call method in runtime, without type check. Call only whitelisted methods from JSON
	 * template. Whole thing is runtime checked, to see if target type can actually handle called
	 * method, in which case that method is called. Otherwise empty string is returned as a result.
	 */
	private String callMethod(Object target, String method) {
		// A matching getter that returns null passes null back, and substituteVarsInText turns
		// that into empty text.
		if(target instanceof User) {
			User user = (User)target;
			switch (method) {
				case METHOD_ID:
					return user.getId();
				case METHOD_FIRST_NAME:
					return user.getFirstName();
			}
		}
		if(target instanceof Conversation) {
			Conversation conv = (Conversation)target;
			switch (method) {
				case METHOD_ID:
					return conv.getId();
				case METHOD_NAME:
					return conv.getName();
			}
		}
		if(target == null)
			Log.w(TAG, String.format("Can't call method %s on null object!", method));
		else
			Log.w(TAG, String.format("Cannot find method %s for type: %s", method, target.getClass()));
		return "";
	}

	/**
	 * Finds placeholders in the original input and replaces every occurrence of each in the
	 * growing result. For example, "[USER(SUBJECT).FIRST_NAME] sent [COUNT]", with the
	 * error-fallback user and no COUNT value, becomes "Someone sent ".
	 */
	private String substituteVarsInText(String input, Pattern pattern) {
		String text = input;
		Matcher matcher = pattern.matcher(input);
		while(matcher.find()) {
			String found = matcher.group();
			String objName = matcher.group(1);
			String refName = matcher.group(3);
			String methodName = matcher.group(4);
			String data = null;
			// With a method group, objName is the data type key and refName the variable; without
			// one, objName is a plain value key.
			if(methodName != null) {
				if (dataObjects.containsKey(objName))
					data = callMethod(dataObjects.get(objName).get(refName), methodName);
			} else {
				if(dataObjects.get(DATA_TYPE_VALUE) != null &&
						dataObjects.get(DATA_TYPE_VALUE).containsKey(objName))
					data = (String)dataObjects.get(DATA_TYPE_VALUE).get(objName);
			}
			if(data == null) data = "";
			text = text.replace(found, data);
		}
		return text;
	}

	/**
	 * Each parameter template is read as a string with an empty default and then resolved with the
	 * bracketless pattern, so CHAT(MAIN).ID becomes the fetched conversation's id.
	 */
	private RemoteEvent.TapDestinationDescriptor createTapDestinationDescriptor() {
		NotificationTemplate.TapDestination tapDestination = notificationTemplate.getTapDestination();
		Map<String, Property> tapDestinationParamsTemplates = notificationTemplate.getTapDestinationParams();
		Map<String, Property> tapDestinationParams = new HashMap<String, Property>(tapDestinationParamsTemplates.size());
		for(String key : tapDestinationParamsTemplates.keySet()) {
			String paramTemplate = PropertyUtils.asString(tapDestinationParamsTemplates.get(key), "");
			String param = substituteVarsInText(paramTemplate, outdataPattern);
			tapDestinationParams.put(key, new Property(param));
		}
		return new RemoteEvent.TapDestinationDescriptor(tapDestination, tapDestinationParams);
	}

	/**
	 * Runs once all data is present. When the chosen variant has no template, it logs a warning
	 * and the listener is never called.
	 */
	private void constructNotification() {
		NotificationTemplate.MessageTemplateType messageType =
				findMessageTemplate(notificationTemplate.getMessageTemplates().keySet());
		NotificationTemplate.MessageTemplate messageTemplate =
				notificationTemplate.getMessageTemplates().get(messageType);
		if(messageTemplate == null) {
			Log.w(TAG, "Unable to find suitable notification template for " + typeId + "/" + messageType);
			return;
		}

		String title = substituteVarsInText(messageTemplate.getTitle(), variablePattern);
		String body = substituteVarsInText(messageTemplate.getBody(), variablePattern);
		String notificationSetting;
		// A per-variant notification setting overrides the template-wide one.
		if (messageTemplate.getNotificationSetting() != null) {
			notificationSetting = messageTemplate.getNotificationSetting();
		} else {
			notificationSetting = notificationTemplate.getNotificationSetting();
		}
		String thumbUrl = null;
		// The thumbnail URL comes from the THUMB_URL input value and is set only when the template
		// declares a thumbnail.
		if(notificationTemplate.hasNotificationThumbnail())
			thumbUrl = (String)dataObjects.get(DATA_TYPE_VALUE).get(THUMB_URL);

		RemoteEvent notification = new RemoteEvent(typeId);
		notification.setTitle(title);
		notification.setContent(body);
		notification.setTapDestinationDescriptor(createTapDestinationDescriptor());
		notification.setNotificationTemplate(notificationTemplate);
		notification.setThumbUrl(thumbUrl);
		// The event user is SUBJECT, which may be the fallback user from a failed fetch.
		notification.setUser(getUser(USER_SUBJECT));

		Conversation conversation = getNotificationConversation();
		if(conversation != null) {
			notification.setConversation(conversation);
			notification.setConversationId(conversation.getId());
		}

		String yublId = dataObjects.get(DATA_TYPE_VALUE) != null ?
				(String)dataObjects.get(DATA_TYPE_VALUE).get(YUBL_ID) : null;
		notification.setYublId(yublId);

		notification.setNotificationSetting(notificationSetting);
		callback.onNotificationReady(notification);
	}

	/**
	 * Receives the finished event on whichever thread ran produce or the last fetch callback.
	 */
	public interface NotificationReadyListener {
		public void onNotificationReady(RemoteEvent notification);
	}

	/**
	 * Base for one pending fetch: onUpdate stores the result under its type key and variable name.
	 * Subclasses turn errors into onUpdate calls with fallback objects, so a failed fetch still
	 * lets the build finish.
	 */
	private abstract class NotificationDataSubscriber<T> extends CallbackSubscriber<T> {
		private final String typeName;
		protected final String name;
		protected final String id;

		private NotificationDataSubscriber(String typeName, String name, String id) {
			this.typeName = typeName;
			this.name = name;
			this.id = id;
		}

		@Override
		public void onUpdate(Uri uri, T object) {
			Model.unsubscribe(this);
			if(!dataObjects.containsKey(typeName)) dataObjects.put(typeName, new HashMap<String, Object>());
			dataObjects.get(typeName).put(name, object);
			// Only the callback that empties the list builds the notification.
			subscribers.remove(this);
			boolean allDownloaded = subscribers.isEmpty();
			if(allDownloaded) {
				if(DEBUG) Log.v(TAG, String.format("Fetched data for %s and all data is fetched now", name));
				constructNotification();
			} else {
				if(DEBUG) Log.v(TAG, String.format(
						"Fetched data for %s but %d items of data need to be fetched", name, subscribers.size()));
			}
		}

		public abstract void fetch();
	}

	private class UserDataSubscriber extends NotificationDataSubscriber<User> {

		private UserDataSubscriber(String name, String id) {
			super(DATA_TYPE_USER, name, id);
		}

		@Override
		public void fetch() {
			// With no id, the error callback is posted to the main looper instead of being called
			// during produce's loop over subscribers.
			if(id != null)
				Model.users().getUser(id, this);
            else handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(null, null);
                }
            });
		}


		@Override
		public void onError(Uri uri, Throwable throwable) {
			Log.e(TAG, String.format("Got error while retrieving: %s", name), throwable);
			User stubUser = new User(id);
			stubUser.setFirstName("Someone");
			onUpdate(uri, stubUser);
		}
	}

	private class ConversationDataSubscriber extends NotificationDataSubscriber<Conversation> {
		private ConversationDataSubscriber(String name, String id) {
			super(DATA_TYPE_CHAT, name, id);
		}

		@Override
		public void fetch() {
			// Unlike the user and yubl fetches, this one passes a null id straight to the model.
			Model.conversations().getConversation(id, this);
		}

		@Override
		public void onError(Uri uri, Throwable throwable) {
			Log.e(TAG, String.format("Got error while retrieving: %s", name), throwable);
			// The fallback holds only the id and is marked SYNCED; it has no crowd, so isGroupChat
			// counts it as a group.
			Conversation conversation = new Conversation(id);
			conversation.setSyncState(SyncState.SYNCED);
			onUpdate(uri, conversation);
		}
	}

	private class YublDataSubscriber extends  NotificationDataSubscriber<Yubl> {
		/**
		 * Conversation id taken from the latest CHAT entry that precedes this yubl in produce.
		 */
		private final String chatId;

		private YublDataSubscriber(String name, String id, String chatId) {
			super(DATA_TYPE_YUBL, name, id);
			this.chatId = chatId;
		}


		@Override
		public void fetch() {
			// The lookup needs both the conversation id and the yubl id; without a chat id, the
			// error path is posted as in the user fetch.
			if(chatId != null) Model.yubls().getYubl(chatId, id, this);
            else handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(null, null);
                }
            });
		}

		@Override
		public void onError(Uri uri, Throwable throwable) {
			Log.e(TAG, String.format("Got error while retrieving: %s", name), throwable);
			// Fallback yubl built with an empty first argument and the requested id.
			Yubl mockYubl = new Yubl("", id);
			onUpdate(uri, mockYubl);
		}
	}

}

/*
 * Handles conversation data: builds REST requests for conversations, channels, a user's posts and
 * membership changes, and hands them to the shared config, which publishes results to subscribers
 * keyed by a conversation Uri. Reads are marked offline; their before step may seed the result
 * from the local data layer, and their after step writes the network copy back as SYNCED. Creation
 * either goes straight to the server or, with offline mode on, stores a local unsynced
 * conversation and asks the sync manager to sync it. All shared state comes through the one
 * SharedModelConfig given at construction, and a subscriber created with the object removes users
 * from stored conversations when remote leave events arrive.
 */
package com.dorvania.model.internal.model;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Conversation;
import com.dorvania.model.Crowd;
import com.dorvania.model.LeaveConversationResponse;
import com.dorvania.model.Model;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Stream;
import com.dorvania.model.Subscriber;
import com.dorvania.model.SyncState;
import com.dorvania.model.User;
import com.dorvania.model.internal.InternalUriBuilder;
import com.dorvania.model.internal.InternalUtils;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.RequestRunnable;
import com.dorvania.model.internal.adapter.decoder.ConversationJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.ConversationV1JsonDecoder;
import com.dorvania.model.internal.adapter.decoder.GenericJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.JsonDecoder;
import com.dorvania.model.internal.adapter.decoder.StreamJsonDecoder;
import com.dorvania.model.internal.adapter.encoder.GenericJsonEncoder;
import com.dorvania.model.internal.network.request.CreateConversationRequest;
import com.dorvania.model.internal.tasks.Task;
import com.dorvania.model.internal.tasks.conversationusers.GetFollowingUsersTask;
import com.dorvania.model.sync.SyncedCollectionObserver;
import com.dorvania.model.sync.SyncedStream;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConversationModel {

    private static final String ENDPOINT_CONVERSATIONS = "conversations";
    private static final String ENDPOINT_V1_CHANNELS = "v1/channels";
    private static final String ENDPOINT_CHANNELS = "channels";

    private static final String PATH_USER = "user";
    private static final String PATH_LEAVE_CONVERSATION = "/conversations/%1$s/users/%2$s";
    private static final String PATH_MUTE_CONVERSATION = "/conversations/%1$s/mute";

    private static final String HIDE = "hide";
    private static final int MAX_USERS_IN_CONVERSATION_TITLE = 10;

    /**
     * Single source for the data layer, subscriptions, network, task queue and sync manager; every
     * method here goes through it.
     */
    private SharedModelConfig config;

    public ConversationModel(SharedModelConfig config) {
        this.config = config;

        // Automatically remove user from conversation when they leave
        Uri uri = InternalUriBuilder.fromEvent("conversation/leave");
        // Instance field initialisers run before the constructor body, so
        // conversationLeaveSubscriber is already non-null when it is registered here.
        config.subscriptions().subscribe(uri, conversationLeaveSubscriber);
    }

    /**
     * Creates a new {@link SyncedStream} that has a custom {@link SyncedCollectionObserver}.
     *
     * @param observer the {@link SyncedCollectionObserver} that will be notified when items get added or removed
     * @return the new {@link SyncedStream}
     */
    @NonNull
    public SyncedStream newSyncedStream(@NonNull SyncedCollectionObserver observer) {
        return new SyncedStream(config, observer);
    }

    public void getStream(final Subscriber<Stream> subscriber) {

        // Lists all conversations; the result is published under the Uri built from the same
        // endpoint name, so stream subscribers must listen there.
        Request<Stream> request = new Request.Builder<Stream>()
                .get(ENDPOINT_CONVERSATIONS)
                .decoder(new StreamJsonDecoder())
                .build();

        Uri uri = InternalUriBuilder.buildUri(ENDPOINT_CONVERSATIONS);
        config.submit(request, uri, subscriber);
    }

    /**
     * Creates and submits a request to the server to get the {@link Conversation}
     * with a given id.
     * <p></p>
     * There are two possible paths:
     * <ol>
     *     <li>If 'public' or 'explore' is supplied, then the request gets sent to the 'v1/channels'
     *     endpoint.</li>
     *     <li>Otherwise the request gets sent to the conversation endpoint
     *     (e.g. 'conversations/{conversation_id}').</li>
     * </ol>
     */
    public void getConversation(final String conversationId, final Subscriber<Conversation> subscriber) {
        // Path
        String endpoint = getConversationEndpoint(conversationId, true);

        // Channel ids need the v1 decoder because they go to v1/channels; any other id uses
        // conversations/{id} with the regular decoder.
        Request<Conversation> request = new Request.Builder<Conversation>()
                .get(endpoint)
                .path(conversationId)
                .contentTypeJson()
                .decoder(getConversationDecoder(conversationId))
                .offline()
                .before(new RequestRunnable<Conversation>() {
                    @Override
                    public void run(Request<Conversation> request) {
                        // Seeds the request with the locally stored conversation, if any, so a
                        // cached result is available before or without a network response.
                        Conversation conversation = config.dal().getConversation(conversationId);
                        if (conversation != null) {
                            request.setResult(conversation);
                        }
                    }
                })
                .after(new RequestRunnable<Conversation>() {
                    @Override
                    public void run(Request<Conversation> request) {
                        Conversation conversation = request.getResult();
                        if (conversation != null) {
                            // Copies the stored left flag onto the fresh network copy so the put
                            // that follows does not drop it.
                            updateConversationWithSharedInfoFromDatabase(conversation);
                            InternalUtils.setConversationSyncState(conversation, SyncState.SYNCED);
                            config.dal().putConversation(conversation);
                        }
                    }
                })
                .build();

        Uri uri = getUriForConversation(conversationId);
        config.submit(request, uri, subscriber);
    }

    /**
     * Updates the {@link Conversation} with any information that is shared between the network
     * and the database.
     *
     * @param conversation the conversation to update
     */
    public void updateConversationWithSharedInfoFromDatabase(@NonNull Conversation conversation) {
        // Only the left flag is merged; if nothing is stored for this id the conversation stays as
        // decoded.
        Conversation existingConversation = config.dal().getConversation(conversation.getId());
        if (existingConversation != null) {
            conversation.setLeft(existingConversation.isLeft());
        }
    }

    /**
     * Creates and submits a request to the server to get {@link Yubl}s that a user has posted
     * in a given conversation.
     *
     * Note: the 'public_for_user' conversation ID requests the user's yubls in the 'public' channel.
     */
    public void getUserYubls(@NonNull String conversationId, @NonNull final String userId, @Nullable final Subscriber<Conversation> subscriber) {
        // Path
        final String requestConversationId = "public_for_user".equals(conversationId) ? "public" : conversationId;
        // Example: 'public_for_user' maps to 'public', which with isV1 gives
        // v1/channels/public/user/{userId}; a non-channel id gives
        // conversations/{id}/user/{userId}, still read with the V1 decoder.
        String endpoint = getConversationEndpoint(requestConversationId, true);
        final Request<Conversation> request = new Request.Builder<Conversation>()
                .get(endpoint)
                .path(requestConversationId)
                .path(PATH_USER)
                .path(userId)
                .contentTypeJson()
                .decoder(new ConversationV1JsonDecoder(requestConversationId))
                .offline()
                .before(new RequestRunnable<Conversation>() {
                    @Override
                    public void run(Request<Conversation> request) {
                        // The local lookup uses the mapped id, so 'public_for_user' reads what was
                        // stored under 'public'.
                        Conversation conversation = config.dal().getUserYubls(requestConversationId, userId);
                        if (conversation != null) {
                            request.setResult(conversation);
                        }
                    }
                })
                .after(new RequestRunnable<Conversation>() {
                    @Override
                    public void run(Request<Conversation> request) {
                        // Fetched posts are written to the data layer only for the current user or
                        // a followed user; for anyone else the result is not stored.
                        if (shouldCacheUserPublicYubls(userId)) {
                            Conversation conversation = request.getResult();

                            if (conversation != null) {
                                InternalUtils.setConversationSyncState(conversation, SyncState.SYNCED);
                                config.dal().putConversation(conversation);
                            }
                        }
                    }
                })
                .build();

        // Results are published at the uri of the conversation id as passed in
        Uri uri = getUriForConversation(conversationId);
        config.submit(request, uri, subscriber);
    }

    /**
     * Creates and submits a request to the server to add multiple users to conversation.
     * <p/>
     * This method takes a list of user ids [userId1, userId2, ...] as a parameter.
     */
    public void addUsersToConversation(String conversationId, List<String> addUserIds, Subscriber<Conversation> subscriber) {
        // Subscribes first because the GetData callback notifies at this same Uri with the updated
        // conversation or the error.
        Uri uri = subscribeToConversation(conversationId, subscriber);
        config.network().addUsersToConversation(conversationId, addUserIds, new GetData<Conversation>(uri, config.subscriptions()));
    }

    /**
     * Creates and submits a request to the server to create a conversation with a given set of users.
     */
    public void createConversation(final List<String> users, final Subscriber<Conversation> subscriber) {
        // The id is generated on the client so the online request, the offline copy and any later
        // sync all refer to the same conversation.
        final String conversationId = InternalUtils.generateUUID();

        // Without offline mode the server creates it with a PUT and nothing is stored locally in
        // this path.
        if (!config.isOfflineEnabled()) {
            createConversationOnlineOnly(conversationId, users, subscriber);
        } else {
            // Offline path runs on the task queue: subscribe, build from locally known users,
            // store, notify, then ask the sync manager to sync.
            config.tasks().submit(new Task() {
                @Override
                public void run() {
                    Uri uri = subscribeToConversation(conversationId, subscriber);

                    Conversation conversation = createOfflineConversation(conversationId, users);
                    // Replaces the PENDING state set in createOfflineConversation, so the stored
                    // row is UNSYNCED.
                    conversation.setSyncState(SyncState.UNSYNCED);
                    config.dal().putConversation(conversation);
                    // Subscribers get the local copy at once, before any server round trip.
                    config.subscriptions().notifyUpdate(uri, conversation);
                    config.syncManager().requestSync();
                }
            });
        }
    }

    /**
     * Subscribes the given {@link Subscriber} to object updates in a conversation with the given
     * id.
     *
     * @param subscriber the subscriber that will be notified of updates
     */
    public Uri subscribeToConversation(@NonNull String conversationId, @Nullable Subscriber<Conversation> subscriber) {
        Uri uri = getUriForConversation(conversationId);
        // A null subscriber is allowed; the Uri is still returned for callers that only need the
        // key.
        if (subscriber != null) {
            config.subscriptions().subscribe(uri, subscriber);
        }
        return uri;
    }

    /**
     * @return A {@link Uri} to uniquely identify a conversation
     */
    public Uri getUriForConversation(String conversationId) {
        return InternalUriBuilder.fromConversation(conversationId);
    }

    @NonNull
    public static String getConversationEndpoint(@Nullable String conversationId) {
        return getConversationEndpoint(conversationId, false);
    }

    @NonNull
    public static String getConversationEndpoint(@Nullable String conversationId, boolean isV1) {
        // Examples: null gives conversations; 'public' with isV1 gives v1/channels; 'explore'
        // without gives channels; any other id gives conversations. The id itself is never
        // appended here.
        String endpoint = ENDPOINT_CONVERSATIONS;
        if (conversationId == null) {
            return endpoint;
        } else if (conversationId.equals("public") || conversationId.equals("explore")) {
            if (isV1) {
                return ENDPOINT_V1_CHANNELS;
            }
            endpoint = ENDPOINT_CHANNELS;
        }
        return endpoint;
    }

    public static boolean isChannel(@NonNull String conversationId) {
        // Same two ids getConversationEndpoint treats as channels; calling equals on the literal
        // makes a null id return false instead of throwing.
        return "public".equals(conversationId) || "explore".equals(conversationId);
    }

    public void getConversationUsers(@Nullable String conversationId, Subscriber<Crowd> conversationUsersSubscriber) {
        Uri uri;
        // A null id keys results to the bare conversationusers Uri; the task receives the same Uri
        // to publish to.
        if (conversationId == null) {
            uri = InternalUriBuilder.buildUri("conversationusers");
        } else {
            uri = InternalUriBuilder.buildUri("conversationusers", conversationId);
        }
        GetFollowingUsersTask getFollowingUsersTask = new GetFollowingUsersTask(config, conversationId, uri);
        // The subscriber is registered before the task is queued so results the task publishes are
        // not missed.
        config.subscriptions().subscribe(uri, conversationUsersSubscriber);
        config.tasks().submit(getFollowingUsersTask);
    }

    public void cancelGetConversationUsers() {
        // Cancellation is by a fixed tag and takes no conversation id.
        config.tasks().cancel("get_conversation_users");
    }

    public void leaveConversation(final String conversationId, final boolean hide, Subscriber<LeaveConversationResponse> subscriber) {
        // Example: id abc gives /conversations/abc/users/me, sent as a DELETE with query hide=true
        // or hide=false.
        final String path = String.format(Locale.US, PATH_LEAVE_CONVERSATION, conversationId, "me");
        Request<LeaveConversationResponse> request = new Request.Builder<LeaveConversationResponse>()
                .delete(path)
                .query(HIDE, Boolean.toString(hide))
                .decoder(new GenericJsonDecoder<>(LeaveConversationResponse.class))
                .after(new RequestRunnable<LeaveConversationResponse>() {
                    @Override
                    public void run(Request<LeaveConversationResponse> request) {
                        // Local cleanup runs only after the request and only if the conversation
                        // is stored: hidden ones are deleted, others kept and marked left, a flag
                        // updateConversationWithSharedInfoFromDatabase later preserves.
                        Conversation conversation = config.dal().getConversation(conversationId);
                        if (conversation != null) {
                            if (hide) {
                                config.dal().deleteConversation(conversationId);
                            } else {
                                config.dal().markLeft(conversation, true);
                            }
                        }
                    }
                })
                .build();
        config.submit(request, subscriber);
    }

    public void deleteConversation(String conversationId, Subscriber<Void> subscriber) {
        // Purely local: no request is sent and onComplete is called synchronously, so the
        // subscriber must not be null.
        config.dal().deleteConversation(conversationId);
        subscriber.onComplete();
    }

    /**
     * Creates and submits a request to the server to mute or unmute a conversation.
     */
    public void setConversationMuteState(String conversationId, boolean state, Subscriber<LeaveConversationResponse> subscriber) {
        final String path = String.format(Locale.US, PATH_MUTE_CONVERSATION, conversationId, "me");
        Request.Builder<LeaveConversationResponse> requestBuilder = new Request.Builder<LeaveConversationResponse>().put(path);
        // The state picks the HTTP method: true mutes with PUT, false unmutes with DELETE; no
        // decoder is set.
        if (state) {
            requestBuilder.put(path);
        } else {
            requestBuilder.delete(path);
        }

        config.submit(requestBuilder.build(), subscriber);
    }

    /**
     * A user's public {@link Yubl}s should only be cached if the user is the current user or
     * the current user is following the user.
     */
    private boolean shouldCacheUserPublicYubls(@NonNull String userId) {
        // The current user's own posts are always cached; others qualify only if stored with
        // relationship exactly 'following', so unknown users and null relationships give false.
        if (userId.equals(Model.account().getCurrentUserId())) {
            return true;
        }
        User user = config.dal().getUser(userId);
        if (user == null) {
            return false;
        }
        String relationship = user.getRelationshipTo();
        if (relationship == null || !relationship.equals("following")) {
            return false;
        }
        return true;
    }

    private void createConversationOnlineOnly(@NonNull String conversationId, @NonNull List<String> users, @NonNull Subscriber<Conversation> subscriber) {
        // PUT to the endpoint plus id with the user id list as a JSON body; no before or after
        // step, so the data layer is not touched.
        Request<Conversation> request = new Request.Builder<Conversation>()
                .put(getConversationEndpoint(conversationId))
                .path(conversationId)
                .body(new CreateConversationRequest(users), new GenericJsonEncoder(CreateConversationRequest.class))
                .decoder(new GenericJsonDecoder<>(Conversation.class))
                .build();
        config.submit(request, subscriber);
    }

    @NonNull
    private Conversation createOfflineConversation(@NonNull String conversationId, @NonNull List<String> users) {
        Conversation conversation = new Conversation(conversationId);
        conversation.setSyncState(SyncState.PENDING);
        conversation.setUpdatedAt(new Date());

        Crowd crowd = createConversationUsers(users);
        conversation.setCrowd(crowd);
        // Title and recent user are taken before the current user is appended below, so neither
        // includes the current user.
        conversation.setName(createConversationTitle(crowd));
        if (crowd.size() > 0) {
            conversation.setRecentUser(crowd.get(0));
        }

        // add current user to crowd
        String currentUserId = Model.account().getCurrentUserId();
        // If no one is signed in, the crowd holds only the invited users found locally.
        if (currentUserId != null) {
            crowd.add(config.dal().getUser(currentUserId));
        }

        return conversation;
    }

    @NonNull
    private Crowd createConversationUsers(@NonNull List<String> users) {
        Crowd crowd = new Crowd();
        for (String userId : users) {
            // Ids with no stored user are skipped, so the crowd may be smaller than the list, or
            // empty.
            User user = config.dal().getUser(userId);
            if (user != null) {
                crowd.add(user);
            }
        }
        return crowd;
    }

    private String createConversationTitle(@NonNull Crowd users) {
        StringBuilder title = new StringBuilder();
        // Joins at most 10 usernames with ', ' and no trailing separator: users a, b, c give 'a,
        // b, c'; 12 users give the first 10 with no comma after the tenth, since i=9 fails i < 9;
        // an empty crowd gives ''.
        for (int i = 0; i < users.size() && i < MAX_USERS_IN_CONVERSATION_TITLE; i++) {
            title.append(users.get(i).getUsername());
            if (i < users.size() - 1 && i < MAX_USERS_IN_CONVERSATION_TITLE - 1) {
                title.append(", ");
            }
        }
        return title.toString();
    }

    private JsonDecoder<Conversation> getConversationDecoder(@NonNull String conversationId) {
        // Mirrors getConversationEndpoint with isV1: channel ids are fetched from v1/channels, so
        // they need the v1 response shape.
        return isChannel(conversationId) ? new ConversationV1JsonDecoder(conversationId) : new ConversationJsonDecoder(conversationId);
    }

    /**
     * Only the first listed user is removed from the event's conversation; events with a null user
     * list are ignored.
     */
    private final Subscriber<RemoteEvent> conversationLeaveSubscriber = new BaseSubscriber<RemoteEvent>() {
        @Override
        public void onUpdate(Uri uri, RemoteEvent item) {
            // Check if it's for party leaving
            if (item != null && item.getUsers() != null) {
                config.dal().removeUserFromConversation(item.getConversationId(), item.getUsers().get(0));
            }
        }
    };
}

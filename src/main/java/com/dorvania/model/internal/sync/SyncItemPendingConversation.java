/*
 * Pushes one locally created conversation to the server as a PUT of its member user ids. The
 * returned conversation is then saved as SYNCED and published at the conversation's URI. The save
 * is skipped when the local conversation was marked DELETED while the request was running.
 */
package com.dorvania.model.internal.sync;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.dorvania.model.Conversation;
import com.dorvania.model.Crowd;
import com.dorvania.model.SyncState;
import com.dorvania.model.User;
import com.dorvania.model.internal.InternalUriBuilder;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.adapter.decoder.GenericJsonDecoder;
import com.dorvania.model.internal.adapter.encoder.GenericJsonEncoder;
import com.dorvania.model.internal.model.ConversationModel;
import com.dorvania.model.internal.model.SharedModelConfig;
import com.dorvania.model.internal.network.request.CreateConversationRequest;

import java.util.ArrayList;
import java.util.List;

class SyncItemPendingConversation extends SyncItem<Conversation> {

    private final Conversation conversation;

    public SyncItemPendingConversation(@NonNull Conversation conversation, @NonNull SyncListener syncListener) {
        super(syncListener);
        this.conversation = conversation;
    }

    @NonNull
    @Override
    public Request<Conversation> getRequest() {
        String conversationId = conversation.getId();
        Crowd crowd = conversation.getCrowd();
        // Collects member ids in the crowd's iteration order; an empty crowd gives an empty list.
        List<String> userIDs = new ArrayList<>(crowd.size());
        for (User user : crowd) {
            userIDs.add(user.getId());
        }

        // The target is the conversation endpoint plus the conversation id, and the reply is
        // decoded as a Conversation; unlike the yubl request, the builder's offline option is set.
        return new Request.Builder<Conversation>()
                .put(ConversationModel.getConversationEndpoint(conversationId))
                .path(conversationId)
                .body(new CreateConversationRequest(userIDs), new GenericJsonEncoder(CreateConversationRequest.class))
                .decoder(new GenericJsonDecoder<>(Conversation.class))
                .offline()
                .build();
    }

    @Override
    public void commitResult(@NonNull SharedModelConfig config) {
        Conversation conversation = getResult();
        if (conversation != null) {
            SyncState syncState = config.dal().getConversationSyncState(conversation.getId());
            // A DELETED state means the conversation was removed locally during the request;
            // clearing the result keeps it out of storage and makes SyncManager skip postResult.
            if (syncState != SyncState.DELETED) {
                conversation.setSyncState(SyncState.SYNCED);
                config.dal().putConversation(conversation);
            } else {
                setResult(null);
            }
        }
    }

    @Override
    void postResult(@NonNull SharedModelConfig config) {
        Conversation conversation = getResult();
        // The result is non-null here, since SyncManager calls this only when commitResult left
        // one in place.
        Uri uri = InternalUriBuilder.fromConversation(conversation.getId());
        config.subscriptions().notifyUpdate(uri, conversation);
        config.subscriptions().notifyComplete(uri);
    }

    @Override
    public String toString() {
        return SyncItemPendingConversation.class.getSimpleName() + "(" + conversation.getId() + ")";
    }
}

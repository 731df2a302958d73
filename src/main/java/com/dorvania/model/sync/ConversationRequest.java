/*
 * Fetches one conversation, or one page of it, from the server and reports the result to a
 * Listener. For a non-page request, start() first publishes the locally stored copy, then submits
 * the network request; its after step merges, marks and stores a non-empty result, and a one-shot
 * subscriber updates the isRequesting, hasMore and hasCompleted flags and calls the listener.
 * after() and before() build new page requests bounded by a timestamp that reuse this request's
 * page size. A single instance allows only one start() in flight at a time.
 */
package com.dorvania.model.sync;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Conversation;
import com.dorvania.model.ConversationObject;
import com.dorvania.model.Model;
import com.dorvania.model.SyncState;
import com.dorvania.model.internal.InternalUtils;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.RequestRunnable;
import com.dorvania.model.internal.adapter.decoder.ConversationJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.ConversationV1JsonDecoder;
import com.dorvania.model.internal.adapter.decoder.JsonDecoder;
import com.dorvania.model.internal.model.ConversationModel;
import com.dorvania.model.internal.model.SharedModelConfig;

import java.util.List;

public class ConversationRequest {

    public static final String TAG = ConversationRequest.class.getName();

    public interface Listener {
        void onSuccess(Conversation conversation);

        void onError(Throwable throwable);
    }

    /**
     * Shared configuration taken once at construction; it supplies the data access layer, the
     * subscription registry and request submission.
     */
    private final SharedModelConfig config = Model.config();

    private boolean isRequesting = false;
    /**
     * Starts true and is set false by onUpdate when a response carries no conversation objects.
     */
    private boolean hasMore = true;
    private boolean hasCompleted = false;

    private final String id;
    private final Request.Pagination pagination;
    /**
     * When true, start() skips publishing the stored conversation, so only server pages reach the
     * listener.
     */
    private boolean pageRequest = false;

    /**
     * Do the initial pull down using a pagination limited request. After that, you
     * can request older or newer pages.
     *
     * @param id         the id of the conversation
     * @param pageSize   the size of the request
     * @param pagination base pagination for first request
     */
    public ConversationRequest(@NonNull String id, @NonNull Request.Pagination pagination, boolean isPageRequest, int pageSize) {
        this.id = id;
        this.pagination = pagination;
        // The page size is written into the Pagination object the caller passed in, so that object
        // itself is changed.
        this.pagination.setPageSize(pageSize);
        this.pageRequest = isPageRequest;
    }

    public ConversationRequest(@NonNull String id, int pageSize) {
        this(id, new Request.Pagination(), false, pageSize);
    }

    public void start(@NonNull final Listener listener) {

        // isRequesting is cleared only by the subscriber's onUpdate or onError, so a second
        // start() before either fires throws.
        if (isRequesting) {
            throw new IllegalStateException("Cannot start, request already in progress.");
        }

        // Restarting a completed request is allowed; it is only logged.
        if (hasCompleted) {
            Log.w(TAG, "Starting an already completed request");
        }

        String endpoint = ConversationModel.getConversationEndpoint(id, true);
        isRequesting = true;

        Request.Builder<Conversation> requestBuilder = new Request.Builder<Conversation>()
                .get(endpoint)
                .path(id)
                .contentTypeJson()
                .decoder(getConversationDecoder(id))
                .paginate(pagination)
                .offline()
                .after(new RequestRunnable<Conversation>() {
                    @Override
                    public void run(Request<Conversation> request) {
                        Conversation conversation = request.getResult();
                        // Only a result with at least one conversation object is merged, marked
                        // SYNCED and stored, so an empty page leaves the stored conversation
                        // untouched.
                        if (conversation != null && conversation.getConversationObjects() != null
                                && conversation.getConversationObjects().size() != 0) {
                            Model.conversations().updateConversationWithSharedInfoFromDatabase(conversation);
                            InternalUtils.setConversationSyncState(conversation, SyncState.SYNCED);
                            config.dal().putConversation(conversation);
                        }
                    }
                });

        // If this is not a page request. Then send back previous results to publish instantly.
        if(!pageRequest){
            requestBuilder.before(new RequestRunnable<Conversation>() {
                @Override
                public void run(Request<Conversation> request) {
                    Conversation conversation;
                    // Channel ids are read through a separate data access call from ordinary
                    // conversations.
                    if(ConversationModel.isChannel(ConversationRequest.this.id)) {
                        conversation = config.dal().getYublsForConversation(ConversationRequest.this.id);
                    }else{
                        conversation = config.dal().getConversation(ConversationRequest.this.id);
                    }

                    if(conversation != null){
                        Uri uri = Model.conversations().getUriForConversation(conversation.getId());
                        config.subscriptions().notifyUpdate(uri, conversation);
                        // The listener can therefore receive onSuccess twice per start(): first
                        // here with stored data, then from onUpdate with the network result.
                        listener.onSuccess(conversation);
                    }
                }
            });
        }


        config.submit(requestBuilder.build(), new BaseSubscriber<Conversation>() {

            @Override
            public void onUpdate(Uri uri, @Nullable Conversation conversation) {
                hasCompleted = true;
                isRequesting = false;

                List<ConversationObject> conversationObjects = conversation != null ? conversation.getConversationObjects() : null;
                // A null conversation or one with an empty object list sets hasMore false; for
                // example a page returning 0 objects ends further paging.
                hasMore = conversationObjects != null && conversationObjects.size() > 0;

                // The subscriber removes itself after its one update or error, since it serves a
                // single start().
                config.subscriptions().unsubscribe(uri, this);
                listener.onSuccess(conversation);
            }

            @Override
            public void onError(Uri uri, Throwable e) {
                isRequesting = false;
                config.subscriptions().unsubscribe(uri, this);
                listener.onError(e);
            }
        });
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isRequesting() {
        return isRequesting;
    }

    public ConversationRequest after(long timestamp) {
        // Page requests inherit this request's page size, so a size of 0 is refused.
        if (pagination.getPageSize() == 0) {
            throw new IllegalStateException("No page size set, pageSize = " + pagination.getPageSize());
        }
        // A fresh Pagination holds only the after timestamp plus the copied page size, and the new
        // request is marked as a page request so it skips publishing stored data.
        Request.Pagination pagination = new Request.Pagination();
        pagination.setAfter(timestamp);
        return new ConversationRequest(id, pagination, true, this.pagination.getPageSize());
    }

    public ConversationRequest before(long timestamp) {
        if (pagination.getPageSize() == 0) {
            throw new IllegalStateException("No page size set, pageSize = " + pagination.getPageSize());
        }
        Request.Pagination pagination = new Request.Pagination();
        pagination.setBefore(timestamp);
        return new ConversationRequest(id, pagination, true, this.pagination.getPageSize());
    }


    /**
     * Only "public" and "explore" count as channels here; they select the V1 decoder instead of
     * the standard one.
     */
    private boolean isChannel(@NonNull final String id) {
        return "public".equals(id) || "explore".equals(id);
    }

    private JsonDecoder getConversationDecoder(@NonNull final String id) {
        return isChannel(id) ? new ConversationV1JsonDecoder(id) : new ConversationJsonDecoder(id);
    }
}

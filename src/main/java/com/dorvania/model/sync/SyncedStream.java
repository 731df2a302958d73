/*
 * Keeps an in-memory Stream of conversations in step with the data access layer and the server,
 * and tells a SyncedCollectionObserver on the main thread after each change. start() registers
 * this object as a data access layer listener and creates a single-thread executor; each batch of
 * reported changes is queued there and applied to the stream while holding the stream's lock, then
 * the stream is sorted and the observer notified. startSync() publishes the stored stream and
 * fetches the first page, while requestNewerConversations and requestOlderConversations page from
 * the update times of the first and last entries. stop() shuts the executor down, unregisters the
 * listener and unsubscribes the network subscriber.
 */
package com.dorvania.model.sync;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Conversation;
import com.dorvania.model.Model;
import com.dorvania.model.Stream;
import com.dorvania.model.Subscriber;
import com.dorvania.model.SyncState;
import com.dorvania.model.Yubl;
import com.dorvania.model.internal.DataAccessLayerListener;
import com.dorvania.model.internal.DataChange;
import com.dorvania.model.internal.DataChanges;
import com.dorvania.model.internal.InternalUtils;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.RequestRunnable;
import com.dorvania.model.internal.adapter.decoder.StreamJsonDecoder;
import com.dorvania.model.internal.model.ConversationModel;
import com.dorvania.model.internal.model.SharedModelConfig;
import com.dorvania.model.toolbox.comparator.ConversationDateComparator;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Keeps a {@link Stream} in sync with the underlying state from the data access layer.
 *
 */
public class SyncedStream implements DataAccessLayerListener {

    /**
     * Page size that request() forces onto every network request, overriding any size the caller
     * set.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * Bound to the main looper so observer callbacks always run on the main thread.
     */
    private final Handler handler;

    private final SharedModelConfig config;
    private final SyncedCollectionObserver observer;

    private final Stream stream;

    /**
     * Volatile because stop() clears it while ResultDelivery reads it on the executor thread; a
     * non-null value is what isStarted() reports as started.
     */
    private volatile ExecutorService deliveryService;

    private boolean isRequesting;
    private boolean hasMore = true;
    /**
     * Set by requestNewerConversations and reset by the next request(), so only that one result
     * skips the hasMore update.
     */
    private boolean nextRequestIsNewer;

    public SyncedStream(@NonNull final SharedModelConfig config,
                        @NonNull final SyncedCollectionObserver observer) {

        this.config = config;
        this.observer = observer;
        this.stream = new Stream();

        handler = new Handler(Looper.getMainLooper());
    }


    public void startSync() {
        requestConversations();
    }

    public void start() {
        config.dal().addListener(this);

        // Changes reported before this assignment find no executor and are skipped by
        // onDataChanges.
        deliveryService = Executors.newSingleThreadExecutor();
    }

    public void stop() {
        if (deliveryService != null && !deliveryService.isShutdown()) {
            // shutdownNow drops queued deliveries; clearing the field afterwards makes any
            // ResultDelivery that starts later return early and makes isStarted() report false.
            deliveryService.shutdownNow();
        }
        deliveryService = null;

        // Stop listening to data access layers
        config.dal().removeListener(this);

        // The network subscriber is removed so a pending response's error no longer reaches it.
        Model.unsubscribe(streamSubscriber);
    }

    public int size() {
        return stream.size();
    }

    @NonNull
    public Conversation getConversation(int index) {
        return stream.get(index);
    }

    public Stream getStream() {
        return stream;
    }

    public boolean isStarted() {
        return deliveryService != null;
    }

    public void requestNewerConversations() {
        // Nothing is sent while another request runs or while the stream is empty, because the
        // bound is taken from the first entry.
        if (isRequesting || size() == 0) {
            return;
        }

        Conversation conversation = getConversation(0);
        Request.Pagination pagination = new Request.Pagination();
        // Uses the first entry's update time in milliseconds; for example an entry updated at
        // 1,000 ms asks for conversations after 1000, and a missing date yields 0.
        pagination.setAfter(getConversationTime(conversation));

        nextRequestIsNewer = true;
        request(pagination, null);
    }

    /**
     * Calling this method for more conversations will paginate off the end of the list.
     */
    public void requestOlderConversations() {
        if (isRequesting || size() == 0) {
            return;
        }
        // The last entry's update time bounds this page; unlike newer pages, its result updates
        // hasMore.
        Conversation conversation = getConversation(size() - 1);
        Request.Pagination pagination = new Request.Pagination();
        pagination.setBefore(getConversationTime(conversation));

        request(pagination, null);
    }

    public boolean isRequestInProgress() {
        return isRequesting;
    }

    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void onDataChanges(@NonNull DataChanges changes) {
        // We have received an update from the data access layer, parse the change
        // and notify any observer.
        if (deliveryService != null && !deliveryService.isShutdown()) {
            try {
                deliveryService.execute(new ResultDelivery(changes));
            } catch (RejectedExecutionException ignored) {
            }
        }
    }

    private void requestConversations() {

        Request.Pagination pagination = new Request.Pagination();
        // The before step publishes stored conversations at once: the stream is cleared and
        // refilled from the data access layer without channels, then sorted and announced before
        // the network result arrives.
        request(pagination, new RequestRunnable<Stream>() {
            @Override
            public void run(Request<Stream> request) {
                // Publish the locally stored stream before the network result arrives.
                Stream remoteStream = config.dal().getStream();
                // With nothing stored an empty stream is used, so the observer is still notified,
                // here of an empty list.
                if (remoteStream == null) {
                    remoteStream = new Stream();
                }

                synchronized (stream) {
                    stream.clear();

                    for (Conversation conversation : remoteStream) {
                        putConversation(conversation);
                    }

                    sortAndNotify();
                }
            }
        });
    }

    private void request(@NonNull Request.Pagination pagination, @Nullable RequestRunnable<Stream> before) {
        // Overlapping requests are ignored; isRequesting is cleared in the after step or in the
        // subscriber's onError.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // The flag is captured for this request and reset at once, so a later request is not
        // treated as newer.
        final boolean isNewerRequest = nextRequestIsNewer;
        nextRequestIsNewer = false;
        pagination.setPageSize(DEFAULT_PAGE_SIZE);

        Request.Builder<Stream> requestBuilder = new Request.Builder<Stream>()
                .get(ConversationModel.getConversationEndpoint(null))
                .decoder(new StreamJsonDecoder())
                .paginate(pagination)
                .after(new RequestRunnable<Stream>() {
                    @Override
                    public void run(Request<Stream> request) {
                        Stream result = request.getResult();
                        if (result != null) {
                            InternalUtils.setStreamSyncState(result, SyncState.SYNCED);
                            config.dal().putStream(result);

                            // An empty page of older conversations ends pagination. A null result
                            // or a newer page leaves hasMore as it was.
                            if (!isNewerRequest) {
                                // For example an older page with 0 conversations sets hasMore
                                // false, which tells callers paging has reached the end.
                                hasMore = result.size() > 0;
                            }
                        }
                        isRequesting = false;
                    }
                });

        if (before != null) {
            requestBuilder.before(before);
        }

        // The same subscriber object is reused for every request, so it is unsubscribed first to
        // avoid registering it twice.
        Model.unsubscribe(streamSubscriber);
        config.submit(requestBuilder.build(), streamSubscriber);
    }

    /**
     * Handles only errors, by unsubscribing and clearing isRequesting; successful results are
     * stored by the request's after step instead.
     */
    private final Subscriber<Stream> streamSubscriber = new BaseSubscriber<Stream>() {
        @Override
        public void onError(Uri uri, Throwable error) {
            config.subscriptions().unsubscribe(uri, this);
            isRequesting = false;
        }
    };

    /**
     * Store conversations locally, we'll need a quick way to access them later
     *
     * @param conversationSource The conversation to store
     */
    private void putConversation(@NonNull Conversation conversationSource) {
        String id = conversationSource.getId();

        // Don't store the public/explore channel
        if ("public".equals(id) || "explore".equals(id)) {
            return;
        }

        stream.put(conversationSource);
    }

    private long getConversationTime(Conversation conversation) {
        // Returns 0 for a null conversation or a missing update date, which then becomes the
        // pagination bound.
        if (conversation == null) {
            return 0;
        }
        Date date = conversation.getUpdatedAt();
        if (date == null) {
            return 0;
        }
        return date.getTime();
    }


    private void sortAndNotify() {
        // Both callers hold the stream's lock, so the sort runs on the caller's thread under that
        // lock while the observer call is posted to the main thread.
        Collections.sort(stream, new ConversationDateComparator(false));

        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.onNotifyDataSetChanged();
            }
        });
    }

    /**
     * A runnable that delivers changes to the collection being observed.
     */
    private final class ResultDelivery implements Runnable {
        private final DataChanges changes;

        public ResultDelivery(@NonNull DataChanges changes) {
            this.changes = changes;
        }

        @Override
        public void run() {
            if (deliveryService == null) {
                // If there is no delivery service, then this stream must have
                // been shutdown, so just ignore this delivery.
                return;
            }

            // Locking the stream keeps these updates from interleaving with the before step's
            // clear-and-refill in requestConversations.
            synchronized (stream) {

                for (DataChange change : changes.getChanges()) {
                    deliverDataChange(change);
                }

                sortAndNotify();
            }
        }

        private void deliverDataChange(final @NonNull DataChange change) {
            switch (change.getType()) {
                case CONVERSATION_INSERTED:
                case CONVERSATION_UPDATED: {
                    Conversation changed = change.getConversation();
                    if (changed != null) {
                        // The conversation is reloaded from the data access layer by id instead of
                        // using the change's object, so the stream holds the stored copy; if none
                        // is found the change is skipped.
                        changed = config.dal().getConversation(changed.getId());
                        if (changed != null) {
                            putConversation(changed);
                        }
                    }
                    break;
                }
                case YUBL_UPDATED: {
                    // An updated message causes its whole conversation to be reloaded and put
                    // again, so the conversation can move once the stream is re-sorted.
                    Yubl yubl = change.getYubl();
                    if (yubl != null) {
                        String conversationId = yubl.getConversationId();
                        if (conversationId != null) {
                            Conversation conversation = config.dal().getConversation(conversationId);
                            if (conversation != null) {
                                putConversation(conversation);
                            }
                        }
                    }
                    break;
                }
                // Other change types leave the stream as it is, though sortAndNotify still runs
                // for the batch.
                default:
                    break;
            }
        }
    }
}

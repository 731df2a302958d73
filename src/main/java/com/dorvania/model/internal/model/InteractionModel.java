/*
 * Sends user interactions with elements (votes, check-ins, locations and sticker taps), fetches
 * lists of past interactions, and keeps per-yubl read flags on the device. Each group of
 * interactions is reached through an inner-class facade returned by the outer accessors. Writes
 * first subscribe the caller to the element's state URI, then give the network layer a GetData or
 * DeleteData wrapper that routes the response to that URI's subscribers. Reads build a Request
 * against the elements endpoint and submit it through the shared config with an
 * InteractionsJsonDecoder. Read flags live in SharedPreferences and are read and written inside
 * tasks submitted to the config's task queue.
 */
package com.dorvania.model.internal.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.ElementState;
import com.dorvania.model.Interaction;
import com.dorvania.model.State;
import com.dorvania.model.Subscriber;
import com.dorvania.model.internal.DataSourceListener;
import com.dorvania.model.internal.InternalUriBuilder;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.adapter.decoder.InteractionsJsonDecoder;
import com.dorvania.model.internal.adapter.encoder.StateJsonEncoder;
import com.dorvania.model.internal.tasks.Task;
import com.dorvania.model.toolbox.PreferenceUtils;

import java.util.List;
import java.util.Locale;

/**
 * Creates one instance of each interaction facade for its whole lifetime; the facades are inner
 * classes, so they share this model's config and context.
 */
public class InteractionModel {

    /**
     * First segment of every Request-built listing path; the PATH_* segments below are appended
     * after an element id.
     */
    private static final String ENDPOINT_ELEMENTS = "elements";

    /**
     * Used for child button votes, giving elements/{parent}/vote/{child}.
     */
    private static final String PATH_VOTES = "vote";
    /**
     * Check-in and location listings, giving elements/{id}/checkin or elements/{id}/location.
     */
    private static final String PATH_CHECKINS = "checkin";
    private static final String PATH_LOCATIONS = "location";
    private static final String PREFERENCES_ELEMENTS = "elements";
    private static final String PREFERENCES_YUBLS = "yubls";

    /**
     * Only YublInteractions uses this, to reach the read-flag preferences.
     */
    private final Context context;

    /**
     * Supplies the task queue, subscription registry, network layer and request submission used by
     * every method here.
     */
    private SharedModelConfig config;

    private YublInteractions yublInteractions;
    private StickerInteractions stickerInteractions;
    private VoteButtonInteractions voteButtonInteractions;
    private SimpleLocationButtonInteractions simpleLocationButtonInteractions;
    private ComplexLocationButtonInteractions complexLocationButtonInteractions;

    /**
     * Chooses the network call in sendInteraction and, for DELETE only, the DeleteData response
     * wrapper.
     */
    private enum Method {
        GET,
        PUT,
        POST,
        DELETE
    }

    public InteractionModel(Context context, SharedModelConfig config) {
        this.config = config;
        this.context = context;

        yublInteractions = new YublInteractions();
        stickerInteractions = new StickerInteractions();
        voteButtonInteractions = new VoteButtonInteractions();
        simpleLocationButtonInteractions = new SimpleLocationButtonInteractions();
        complexLocationButtonInteractions = new ComplexLocationButtonInteractions();
    }

    public YublInteractions yubl() {
        return yublInteractions;
    }

    public StickerInteractions sticker() {
        return stickerInteractions;
    }

    public VoteButtonInteractions voteButton() {
        return voteButtonInteractions;
    }

    public SimpleLocationButtonInteractions simpleLocation() {
        return simpleLocationButtonInteractions;
    }

    public ComplexLocationButtonInteractions complexLocation() {
        return complexLocationButtonInteractions;
    }

    /**
     * Wraps a plain Runnable in an anonymous Task so it can go through the same task queue as Task
     * subclasses.
     */
    private Task async(final Runnable runnable) {
        Task task = new Task() {

            @Override
            public void run() {
                runnable.run();
            }
        };

        config.tasks().submit(task);
        return task;
    }

    private Task async(final Task task) {
        config.tasks().submit(task);
        return task;
    }

    /**
     * Fills the element id alone when there is no option, otherwise element then option; e.g.
     * PATH_VOTE with ("e1", "b2") gives /elements/e1/vote/b2, and PATH_UNVOTE with ("e1", null)
     * gives /elements/e1/vote.
     */
    private String getPath(@NonNull String pathFormat, @NonNull String elementId, @Nullable String optionId) {
        return optionId == null ? String.format(pathFormat, elementId) : String.format(pathFormat, elementId, optionId);
    }

    /**
     * Legacy formats take conversation, yubl and element ids in that positional order, matching
     * PATH_STICKER's %1$s to %3$s.
     */
    private String getLegacyPath(String pathFormat, String conversationId, String yublId, String elementId) {
        return String.format(pathFormat, conversationId, yublId, elementId);
    }

    public Uri getUriForElementState(String elementId) {
        return InternalUriBuilder.fromElementState(elementId);
    }

    /**
     * Returns the URI so callers can bind a response wrapper to the same place the subscriber
     * listens on.
     */
    public Uri subscribeToElementState(String elementId, Subscriber<State> subscriber) {
        Uri uri = getUriForElementState(elementId);
        config.subscriptions().subscribe(uri, subscriber);

        return uri;
    }

    /**
     * Keyed by conversation and yubl, so the subscriber receives the list of element states for
     * one yubl.
     */
    public Uri subscribeToYublState(String conversationId, String yublId, Subscriber<List<ElementState>> subscriber) {
        Uri uri = InternalUriBuilder.fromYublState(conversationId, yublId);
        config.subscriptions().subscribe(uri, subscriber);

        return uri;
    }

    /**
     * With no subscriber the request is still sent, but with a null listener. With one,
     * subscribing comes first because the wrapper needs the element-state URI that subscribing
     * returns.
     */
    private void sendInteraction(String pathFormat, Method method, String elementId, String optionId,
                                 Subscriber<State> subscriber) {
        DataSourceListener<State> subscriberWrapper = null;

        if (subscriber != null) {
            Uri uri = subscribeToElementState(elementId, subscriber);

            switch (method) {
                case DELETE:
                    subscriberWrapper = new DeleteData<>(uri, config.subscriptions());
                    break;

                default:
                    subscriberWrapper = new GetData<>(uri, config.subscriptions());
            }
        }

        String path = getPath(pathFormat, elementId, optionId);

        // Only DELETE, POST and PUT have network branches, and none of them sends a body.
        switch (method) {
            case DELETE:
                config.network().deleteInteraction(path, subscriberWrapper);
                break;

            case POST:
                config.network().postInteraction(path, null, subscriberWrapper);
                break;

            case PUT:
                config.network().putInteraction(path, null, subscriberWrapper);
                break;
        }
    }

    /**
     * Lists votes on one child button of a parent element with GET elements/{parent}/vote/{child},
     * decoded into Interaction objects; a null subscriber is passed to config.submit unchanged.
     */
    private void getChildButtonInteractions(@NonNull String parentElementId,
                                       @NonNull String childElementId,
                                       @Nullable Subscriber<List<Interaction>> subscriber) {

        Request<List<Interaction>> request = new Request.Builder<List<Interaction>>()
                .get(ENDPOINT_ELEMENTS)
                .path(parentElementId)
                .path(PATH_VOTES)
                .path(childElementId)
                .decoder(new InteractionsJsonDecoder())
                .build();

        config.submit(request, subscriber);
    }

    /**
     * Same request as the overload above, plus pagination; the subscriber comes before pagination
     * here, while the public overload takes them in the other order.
     */
    private void getChildButtonInteractions(@NonNull String parentElementId,
                                       @NonNull String childElementId,
                                       @Nullable Subscriber<List<Interaction>> subscriber, @NonNull Request.Pagination pagination) {

        Request<List<Interaction>> request = new Request.Builder<List<Interaction>>()
                .get(ENDPOINT_ELEMENTS)
                .path(parentElementId)
                .path(PATH_VOTES)
                .path(childElementId)
                .decoder(new InteractionsJsonDecoder())
                .paginate(pagination)
                .build();

        config.submit(request, subscriber);
    }

    /**
     * GET elements/{elementId}/{path}, where path is PATH_CHECKINS or PATH_LOCATIONS; the id comes
     * before the kind, while the child vote lookup nests the child id after the kind.
     */
    private void getButtonInteractions(@NonNull String path, @NonNull String elementId,
                                  @Nullable Subscriber<List<Interaction>> subscriber) {

        Request<List<Interaction>> request = new Request.Builder<List<Interaction>>()
                .get(ENDPOINT_ELEMENTS)
                .path(elementId)
                .path(path)
                .decoder(new InteractionsJsonDecoder())
                .build();

        config.submit(request, subscriber);
    }

    /**
     * Always POSTs with no body and, when a subscriber is given, always uses GetData. The result
     * lands on the element-state URI rather than a conversation-scoped one, so it reaches the same
     * subscribers as the other interactions on that element.
     */
    private void sendLegacyInteraction(String pathFormat, String conversationId, String yublId,
                                       String elementId, Subscriber<State> subscriber) {
        DataSourceListener<State> subscriberWrapper = null;
        if (subscriber != null) {
            Uri uri = subscribeToElementState(elementId, subscriber);
            subscriberWrapper = new GetData<>(uri, config.subscriptions());
        }
        String path = getLegacyPath(pathFormat, conversationId, yublId, elementId);

        config.network().postInteraction(path, null, subscriberWrapper);
    }

    /**
     * Read flags are stored locally for each conversation and yubl pair; state is fetched from the
     * network.
     */
    public class YublInteractions {

        private static final String PATH_METADATA = "/conversations/%1$s/yubls/%2$s/metadata";


        /**
         * Subscribes first, then reads the flag in a task and publishes it as an update; a key
         * never marked reads as false. Only an update is published, with no completion.
         */
        public void getRead(String conversationId, String yublId, Subscriber<Boolean> subscriber) {
            final Uri uri = InternalUriBuilder.fromYubl(conversationId, yublId);
            final String key = conversationId + yublId;
            config.subscriptions().subscribe(uri, subscriber);

            async(new Task() {
                @Override
                public void run() {
                    // Key matches markRead: conversationId directly followed by yublId.
                    boolean isRead = getYublPrefs().getBoolean(key, false);
                    config.subscriptions().notifyUpdate(uri, isRead);
                }
            });
        }

        /**
         * Stores true under the same key getRead uses, but notifies no subscriber, so a subscriber
         * sees the new value only when getRead is called again.
         */
        public void markRead(final String conversationId, final String yublId) {
            final String key = conversationId + yublId;

            async(new Runnable() {
                @Override
                public void run() {
                    getYublPrefs().edit().putBoolean(key, true).apply();
                }
            });
        }

        /**
         * Preference file obtained through PreferenceUtils with the outer model's context.
         */
        private SharedPreferences getYublPrefs() {
            return PreferenceUtils.getYublPreference(context);
        }

        /**
         * Subscribes to the yubl-state URI, then asks the network layer for the state by ids;
         * GetData forwards the element-state list to that URI.
         */
        public void getState(String conversationId, String yublId, Subscriber<List<ElementState>> subscriber) {
            Uri uri = InternalUriBuilder.fromYublState(conversationId, yublId);
            config.subscriptions().subscribe(uri, subscriber);

            String url = String.format(Locale.US, PATH_METADATA, conversationId, yublId);

            config.network().getYublState(conversationId, yublId, new GetData<List<ElementState>>(uri, config.subscriptions()));
        }
    }

    /**
     * Sticker taps use the legacy conversation-scoped path and are always POSTed.
     */
    public class StickerInteractions {

        private static final String PATH_STICKER = "/conversations/%1$s/yubls/%2$s/sticker/%3$s";

        public void tapOnSticker(String conversationId, String yublId, String elementId, Subscriber<State> subscriber) {
            sendLegacyInteraction(PATH_STICKER, conversationId, yublId, elementId, subscriber);
        }
    }

    public class VoteButtonInteractions {

        private static final String PATH_VOTE = "/elements/%1$s/vote/%2$s";
        private static final String PATH_UNVOTE = "/elements/%1$s/vote";

        /**
         * PUT to /elements/{element}/vote/{button}, passing the chosen button as the option id.
         */
        public void vote(String elementId, String buttonId, Subscriber<State> subscriber) {
            sendInteraction(PATH_VOTE, Method.PUT, elementId, buttonId, subscriber);
        }

        /**
         * DELETE on /elements/{element}/vote with no button id; the response goes through
         * DeleteData.
         */
        public void unvote(String elementId, Subscriber<State> subscriber) {
            sendInteraction(PATH_UNVOTE, Method.DELETE, elementId, null, subscriber);
        }

        public void getInteractions(@NonNull String parentElementId, @NonNull String childElementId, @Nullable Subscriber<List<Interaction>> subscriber) {
            getChildButtonInteractions(parentElementId, childElementId, subscriber);
        }

        /**
         * Paginated variant; it reorders the arguments for the private overload.
         */
        public void getInteractions(@NonNull String parentElementId, @NonNull String childElementId, @NonNull Request.Pagination pagination, @Nullable Subscriber<List<Interaction>> subscriber) {
            getChildButtonInteractions(parentElementId, childElementId, subscriber, pagination);
        }

    }

    /**
     * Check-ins send no body. These methods always subscribe and always attach GetData, including
     * for DELETE, instead of going through sendInteraction.
     */
    public class SimpleLocationButtonInteractions {

        private static final String PATH_INTERACT = "/elements/%1$s/checkin";

        public void addCheckin(String elementId, Subscriber<State> subscriber) {
            Uri uri = subscribeToElementState(elementId, subscriber);
            String path = String.format(PATH_INTERACT, elementId);
            config.network().putInteraction(path, null, new GetData<State>(uri, config.subscriptions()));
        }

        public void removeCheckin(String elementId, Subscriber<State> subscriber) {
            Uri uri = subscribeToElementState(elementId, subscriber);
            String path = String.format(PATH_INTERACT, elementId);
            config.network().deleteInteraction(path, new GetData<State>(uri, config.subscriptions()));
        }

        public void getInteractions(@NonNull String elementId, @Nullable Subscriber<List<Interaction>> subscriber) {
            getButtonInteractions(PATH_CHECKINS, elementId, subscriber);
        }
    }

    public class ComplexLocationButtonInteractions {

        private static final String PATH_LOCATION = "/elements/%1$s/location";

        /**
         * The encoded state becomes the PUT body. If encoding or the network call throws, the
         * error goes straight to this subscriber with the element-state URI, bypassing the
         * registry, so a null subscriber would fail here.
         */
        public void addLocation(String elementId, State state, Subscriber<State> subscriber) {
            Uri uri = subscribeToElementState(elementId, subscriber);
            String path = String.format(PATH_LOCATION, elementId);

            try {
                String body = new StateJsonEncoder().encode(state);
                config.network().putInteraction(path, body, new GetData<State>(uri, config.subscriptions()));
            } catch (Exception e) {
                subscriber.onError(uri, e);
            }
        }

        /**
         * Uses GetData rather than the DeleteData used by unvote, so the response is handled as a
         * state update.
         */
        public void removeLocation(String elementId, Subscriber<State> subscriber) {
            Uri uri = subscribeToElementState(elementId, subscriber);
            String path = String.format(PATH_LOCATION, elementId);
            config.network().deleteInteraction(path, new GetData<State>(uri, config.subscriptions()));
        }

        public void getInteractions(@NonNull String elementId, @Nullable Subscriber<List<Interaction>> subscriber) {
            getButtonInteractions(PATH_LOCATIONS, elementId, subscriber);
        }
    }

}

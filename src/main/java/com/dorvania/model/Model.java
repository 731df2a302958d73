/*
 * Process-wide facade over a single Model instance that holds the subscription manager, the shared
 * config and one of each sub-model. initialize must run first. Until then the accessors return
 * null, and unsubscribe, the notify methods and setServer throw NullPointerException because their
 * targets are null. The static notify, delete and notifyEvent calls all forward to the
 * subscription manager. ConnectionChangedReceiver uses the shared config's sync manager and the
 * file upload service on connectivity changes.
 */
package com.dorvania.model;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.dorvania.model.internal.model.AccountModel;
import com.dorvania.model.internal.model.ConversationModel;
import com.dorvania.model.internal.model.ElementModel;
import com.dorvania.model.internal.model.EventModel;
import com.dorvania.model.internal.model.InteractionModel;
import com.dorvania.model.internal.model.ResourceModel;
import com.dorvania.model.internal.model.SharedModelConfig;
import com.dorvania.model.internal.model.UserModel;
import com.dorvania.model.internal.model.YublModel;
import com.dorvania.model.internal.network.UserAgent;
import com.dorvania.model.internal.service.FileUploadService;
import com.dorvania.model.internal.subscription.SubscriptionManager;
import com.dorvania.model.toolbox.NetworkUtils;

import java.util.Map;

public final class Model {
    /**
     * Fixed at false; it is passed into SharedModelConfig and reported by isOfflineEnabled.
     */
    private static final boolean OFFLINE_ENABLED = false;

    private AccountModel accountModel;
    private ConversationModel conversationModel;
    private ElementModel elementModel;
    private EventModel eventModel;
    private InteractionModel interactionModel;
    private ResourceModel resourceModel;
    private UserModel userModel;
    private YublModel yublModel;
    private SharedModelConfig sharedModelConfig;
    private Server server;
    private SubscriptionManager subscriptionManager;
    private UserAgent userAgent;
    private boolean isInitialised;

    private Model() {

    }

    private void initialise(Application application, Server server, UserAgent userAgent, String stickersBasePath, @NonNull String unknownErrorString) {
        // Later calls are ignored entirely, so their server and user agent are dropped. Use
        // setServer or setUserAgent to change them afterwards.
        if (isInitialised) return;

        this.isInitialised = true;
        this.server = server;
        this.userAgent = userAgent;
        // The order matters: the config needs the subscription manager, and every sub-model is
        // built from the config.
        this.subscriptionManager = new SubscriptionManager(unknownErrorString);
        this.sharedModelConfig = new SharedModelConfig(application, subscriptionManager, OFFLINE_ENABLED);
        this.accountModel = new AccountModel(this.sharedModelConfig);
        this.conversationModel = new ConversationModel(this.sharedModelConfig);
        this.elementModel = new ElementModel(this.sharedModelConfig);
        this.eventModel = new EventModel(this.sharedModelConfig);
        this.interactionModel = new InteractionModel(application, this.sharedModelConfig);
        this.resourceModel = new ResourceModel(this.sharedModelConfig, stickersBasePath);
        this.userModel = new UserModel(this.sharedModelConfig);
        this.yublModel = new YublModel(this.sharedModelConfig);
    }

    /**
     * The JVM creates the instance once, when Loader is first touched, so get() always returns the
     * same object.
     */
    private static class Loader {
        private static final Model instance = new Model();
    }

    private static Model get() {
        return Loader.instance;
    }

    public static boolean isInitialised() {
        // The answer comes from the isInitialised flag of the single instance.
        return Loader.instance != null && get().isInitialised;
    }

    public static boolean isOfflineEnabled() {
        return OFFLINE_ENABLED;
    }

    /**
     * Synchronized on the class, so concurrent first calls run initialise one at a time and only
     * the first one builds the models.
     */
    public synchronized static void initialize(Application application, Server server, @NonNull UserAgent userAgent, String stickersBasePath, @NonNull String unknownErrorString) {
        get().initialise(application, server, userAgent, stickersBasePath, unknownErrorString);
    }

    public static void unsubscribe(Subscriber subscriber) {
        Uri uri = subscriber.getUri();
        // A subscriber without a URI is skipped.
        if (uri != null) {
            get().subscriptionManager.unsubscribe(uri, subscriber);
        }
    }

    // notification registration
    public static void notify(Uri dataUri, Object newObject) {
        get().subscriptionManager.notifyUpdate(dataUri, newObject);
    }

    public static void delete(Uri dataUri) {
        get().subscriptionManager.notifyDelete(dataUri);
    }

    /**
     * Sends the event with null data.
     */
    public static void notifyEvent(Uri dataUri, String event) {
        get().subscriptionManager.notifyEvent(dataUri, event, null);
    }

    public static void notifyEvent(Uri dataUri, String event, Map<String, Property> data) {
        get().subscriptionManager.notifyEvent(dataUri, event, data);
    }

    // model methods
    public static AccountModel account() {
        return get().accountModel;
    }

    public static ConversationModel conversations() {
        return get().conversationModel;
    }

    public static ElementModel elements() {
        return get().elementModel;
    }

    public static EventModel events() {
        return get().eventModel;
    }

    public static InteractionModel interactions() {
        return get().interactionModel;
    }

    public static ResourceModel resources() {
        return get().resourceModel;
    }

    public static UserModel users() {
        return get().userModel;
    }

    public static YublModel yubls() {
        return get().yublModel;
    }

    public static SharedModelConfig config() {
        return get().sharedModelConfig;
    }

    /**
     * Updates both Model's own copy and the shared config, which is null before initialize.
     */
    public static void setServer(Server server) {
        get().server = server;
        get().sharedModelConfig.setServer(server);
    }

    public static Server getServer() {
        return get().server;
    }

    @NonNull
    public static UserAgent getUserAgent() {
        return get().userAgent;
    }

    /**
     * Only Model's field changes here; nothing else is told about the new user agent.
     */
    public static void setUserAgent(@NonNull UserAgent userAgent) {
        get().userAgent = userAgent;
    }

    public static class ConnectionChangedReceiver extends BroadcastReceiver {

        // called when network connection changes state; requests a sync and resumes
        // or pauses file uploads
        @Override
        public void onReceive(Context context, Intent intent) {
            // The application context is used for both the connectivity check and the upload
            // service calls.
            context = context.getApplicationContext();
            // When online, it requests a sync and resumes uploads; otherwise it pauses them.
            // Model.config() must already be initialised here.
            if (NetworkUtils.isOnline(context)) {
                Model.config().syncManager().requestSync();
                FileUploadService.resumeUploads(context);
            } else {
                FileUploadService.pauseUploads(context);
            }
        }
    }
}

package com.dorvania.model.internal.subscription;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.dorvania.model.Property;
import com.dorvania.model.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * SubscriptionManager is a manager of subscriptions that will tell {@link Subscriber Subscriber}
 * implementers about changes to a model that they are listening to.
 * <p/>
 * Besides the Subscription, we support "wildcard" subscriptions that will pick up any change that
 * matches expected queries of some uris.
 * <p/>
 * Eg. notifying "https://app.example/yubls/*" will reach all subscriptions whose uri matches
 * the pattern.
 * <p/>
 * Subscribers are notified through a handler bound to:
 * {@link Looper#getMainLooper() Looper.getMainLooper()}.
 */
public class SubscriptionManager
{
    // The Subscriptions this manager contains, keyed by uri.
    private final Map<Uri, Subscription<?>> subscriptions;
    // Used to call the user's Subscribers on the ui thread.
    private final Handler uiHandler;
    // Error message used when an error has no message of its own.
    private final String unknownErrorString;

    /**
     * Constructor.
     *
     * @param unknownErrorString The default error message to use when {@link Throwable#getMessage()}
     *                           is {@code null} or empty.
     */
    public SubscriptionManager(@NonNull final String unknownErrorString)
    {
        this.unknownErrorString = unknownErrorString;
        // Initial capacity 8, load factor 0.9, concurrency level 3. The concurrent map lets
        // several threads subscribe and notify at once, and wildcard iteration does not throw when
        // the map changes during the loop.
        subscriptions = new ConcurrentHashMap<>(8, 0.9f, 3);
        // A single main-looper handler is shared by every Subscription, so all callbacks arrive on
        // the main thread in posting order.
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Subscribes to the {@link Subscription Subscription} for the uri to send updates to it.
     *
     * @param uri        The uri that identifies the object to subscribe to.
     * @param subscriber The object that implements the {@link Subscriber Subscriber} interface
     *                   to notify.
     */
    public synchronized void subscribe(@NonNull final Uri uri, @NonNull final Subscriber subscriber)
    {
        // One Subscription is created per distinct uri, the first time anyone subscribes to it.
        Subscription<?> subscription = subscriptions.get(uri);
        if (subscription == null)
        {
            subscription = new Subscription<>(uri, uiHandler);
            subscriptions.put(uri, subscription);
        }

        subscription.add(subscriber);
    }

    /**
     * Unsubscribes the subscriber from the resource identified by the URI.
     *
     * @param uri        The uri that identifies the object to unsubscribe to.
     * @param subscriber The object that implements the {@link Subscriber Subscriber} interface
     *                   to remove from the Subscription subscribers.
     */
    public synchronized void unsubscribe(@NonNull final Uri uri, @NonNull final Subscriber subscriber)
    {
        Subscription<?> subscription = subscriptions.get(uri);
        if (subscription != null)
        {
            subscription.remove(subscriber);
            // The uri entry is removed once it has no subscribers left. A later subscribe creates
            // a fresh Subscription.
            if (subscription.size() == 0)
            {
                // No one left to tell, free up some memory.
                subscriptions.remove(uri);
            }
        }
    }

    /*
     * Gets a list of the Subscriptions identified by the uri. A uri ending in "*" is matched as a
     * wildcard against all subscriptions, otherwise only the exact match is returned. Eg. if a
     * subscription is at: "https://app.example/yubls/6335/conversation" and we ask it for
     * "https://app.example/yubls/*" it will get it.
     *
     * @param uri The uri to attempt to find matching Subscriptions for.
     *
     * @return List of {@link Subscription Subscription}s to perform some notification action on.
     */
    @NonNull
    private <T> List<Subscription<T>> getSubscriptions(@NonNull final Uri uri)
    {
        List<Subscription<T>> response = new ArrayList<>();

        String uriString = uri.toString();
        // Only a trailing "*" triggers wildcard matching. Any other uri is looked up by Uri
        // equality, so only an exact match is notified.
        if (uriString.endsWith("*"))
        {
            getWildcardSubscriptions(uriString, response);
        }
        else
        {
            // The cast is unchecked. Nothing ties T to the type the subscribers registered with,
            // so a mismatch only shows when a subscriber uses the delivered object.
            final Subscription<T> match = (Subscription<T>) subscriptions.get(uri);
            if (match != null)
            {
                response.add(match);
            }
        }

        return response;
    }

    /*
     * Get a list of {@link Subscription Subscription}s that have a uri that matches the
     * searchUri.
     */
    private <T> void getWildcardSubscriptions(String searchUri, List<Subscription<T>> response)
    {
        final StringBuilder pattern = new StringBuilder();
        final String[] parts = searchUri.split("\\*", -1);
        for (int i = 0; i < parts.length; i++)
        {
            if (i > 0)
            {
                pattern.append(".*");
            }
            pattern.append(Pattern.quote(parts[i]));
        }
        final String regex = pattern.toString();
        for (Map.Entry<Uri, Subscription<?>> subscriptionEntry : subscriptions.entrySet())
        {
            final String subscriptionUri = subscriptionEntry.getKey().toString();
            if (subscriptionUri.matches(regex))
            {
                response.add((Subscription<T>) subscriptionEntry.getValue());
            }
        }
    }

    /**
     * Notifies the {@link Subscriber Subscriber}s subscribed to the uri that an update has happened.
     *
     * @param uri      The identifier for the Subscriber to be notified.
     * @param response The response object to send to the Subscriber.
     */
    public <T> void notifyUpdate(final Uri uri, final T response)
    {
        // With no matching subscriptions the list is empty and nothing is posted.
        final List<Subscription<T>> subscriptions = getSubscriptions(uri);
        for (Subscription<T> subscription : subscriptions)
        {
            subscription.notifyUpdate(response);
        }
    }

    /**
     * Notifies the {@link Subscriber Subscriber}s that the object/resource identified by uri has
     * been completely downloaded.
     *
     * @param uri      The identifier for the Subscriber to be notified.
     */
    public <T> void notifyComplete(final Uri uri)
    {
        final List<Subscription<T>> subscriptions = getSubscriptions(uri);
        for (Subscription<T> subscription : subscriptions)
        {
            subscription.notifyComplete();
        }
    }

    /**
     * Notifies the {@link Subscriber Subscriber}s that the object/resource identified by uri has
     * been deleted.
     *
     * @param uri The identifier for the Subscriber to be notified.
     */
    public <T> void notifyDelete(final Uri uri)
    {
        final List<Subscription<T>> subscriptions = getSubscriptions(uri);
        for (Subscription<T> subscription : subscriptions)
        {
            if (subscription != null)
            {
                subscription.notifyDelete();
            }
        }
    }

    /**
     * Notifies the {@link Subscriber Subscriber}s that an error has occurred.
     *
     * @param uri The identifier for the Subscriber to be notified.
     * @param e   Throwable to send to the Subscriber's {@link Subscriber#onError(Uri, Throwable)}
     *            method.
     */
    public <T> void notifyError(final Uri uri, final Throwable e)
    {
        final List<Subscription<T>> subscriptions = getSubscriptions(uri);
        for (Subscription<T> subscription : subscriptions)
        {
            // The manager's default message is passed down so each Subscription can substitute it
            // for a missing or empty error message.
            subscription.notifyError(unknownErrorString, e);
        }
    }

    /**
     * Manually pushes an event.
     *
     * @param uri      The identifier for the {@link Subscriber Subscriber} to be notified.
     * @param event    The event to pass to the {@link Subscriber Subscriber}.
     * @param response The data to send to the {@link Subscriber Subscriber}.
     */
    public <T> void notifyEvent(final Uri uri, final String event,
            final Map<String, Property> response)
    {
        final List<Subscription<T>> subscriptions = getSubscriptions(uri);
        for (Subscription<T> subscription : subscriptions)
        {
            subscription.notifyEvent(event, response);
        }
    }

    /**
     * @return The number of subscriptions that are being managed.
     */
    public int size()
    {
        // Counts distinct uris, not subscribers.
        return subscriptions.size();
    }
}

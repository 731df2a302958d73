package com.dorvania.model.internal.subscription;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.dorvania.model.Property;
import com.dorvania.model.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Object that takes care of holding a uri and notifying all of its associated subscribers if it
 * has updated, errored, completed or if it has been deleted.
 *
 * @param <T> The Response type for the uri we're subscribed to.
 */
public class Subscription<T>
{
    /**
     * Every subscriber added is given this uri. Each notification checks at delivery time that the
     * subscriber still holds it, so one removed between the post and the run gets nothing.
     */
    private final Uri uri;

    // Array of Subscriber to notify.
    private final List<Subscriber<T>> list = new ArrayList<>();

    private final Handler uiHandler;

    public Subscription(@NonNull final Uri uri, @NonNull final Handler uiHandler)
    {
        this.uri = uri;
        this.uiHandler = uiHandler;
    }

    /**
     * @param subscriber The Subscriber to check if it's already subscribed to this resource.
     *
     * @return {@code true} if the subscriber is subscribed, {@code false} otherwise.
     */
    public synchronized boolean isSubscribed(@NonNull final Subscriber<T> subscriber)
    {
        return list.contains(subscriber);
    }

    /**
     * Adds the Subscriber to the list of those to be notified of communication events for this
     * subscription.
     *
     * @param subscriber The Subscriber to add to the subscribers of the uri.
     */
    public synchronized void add(@NonNull final Subscriber<T> subscriber)
    {
        // Matching uses Subscriber.equals. Adding an existing subscriber is a no-op and does not
        // set its uri again.
        if (!list.contains(subscriber))
        {
            subscriber.setUri(uri);
            list.add(subscriber);
        }
    }

    /**
     * Removes the subscriber reference from this subscription and sets the uri to {@code null}
     * in the subscriber.
     *
     * @param subscriber The Subscriber to remove.
     */
    public synchronized void remove(@NonNull final Subscriber<T> subscriber)
    {
        if (list.remove(subscriber))
        {
            subscriber.setUri(null);
        }
    }

    /**
     * Notifies all subscribers that the resource has been updated with a new response.
     *
     * @param object The object that holds the new response to be delivered.
     */
    public void notifyUpdate(@NonNull final T object)
    {
        doNotify(new SubscriberRunnable<T>()
        {
            @Override
            public void run(final Subscriber<T> subscriber)
            {
                if (uri.equals(subscriber.getUri()))
                {
                    subscriber.onUpdate(uri, object);
                }
            }
        });
    }

    /**
     * Notifies all subscribers that the resource no longer exists.
     */
    public void notifyDelete()
    {
        doNotify(new SubscriberRunnable<T>()
        {
            @Override
            public void run(final Subscriber<T> subscriber)
            {
                if (uri.equals(subscriber.getUri()))
                {
                    subscriber.onDelete(uri);
                }
            }
        });
    }

    /**
     * Notifies all subscribers that the resource has been completely delivered.
     */
    public void notifyComplete()
    {
        doNotify(new SubscriberRunnable<T>()
        {
            @Override
            public void run(final Subscriber<T> subscriber)
            {
                if (uri.equals(subscriber.getUri()))
                {
                    subscriber.onComplete();
                }
            }
        });
    }

    /**
     * Notifies all subscribers that a communication error has occurred.
     *
     * @param unknownErrorString The error message to use if the error or its message is missing.
     * @param e                  The error received.
     */
    public void notifyError(@NonNull final String unknownErrorString, final Throwable e)
    {
        doNotify(new SubscriberRunnable<T>()
        {
            @Override
            public void run(final Subscriber<T> subscriber)
            {
                if (uri.equals(subscriber.getUri()))
                {
                    // Error rule: a null e becomes new Exception(unknownErrorString). An e whose
                    // message is null or "" is wrapped with e as the cause. Otherwise e is
                    // delivered unchanged.
                    if (e == null)
                    {
                        final Exception exception = new Exception(unknownErrorString);
                        subscriber.onError(uri, exception);
                    }
                    else
                    {
                        if (e.getMessage() == null || e.getMessage().length() == 0)
                        {
                            final Exception exception = new Exception(unknownErrorString, e);
                            subscriber.onError(uri, exception);
                        }
                        else
                        {
                            subscriber.onError(uri, e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Manually pushes an event.
     *
     * @param event    The event to pass to the {@link Subscriber Subscriber}.
     * @param response The data to send to the {@link Subscriber Subscriber}.
     */
    public void notifyEvent(final String event, final Map<String, Property> response)
    {
        doNotify(new SubscriberRunnable<T>()
        {
            @Override
            public void run(final Subscriber<T> subscriber)
            {
                if (uri.equals(subscriber.getUri()))
                {
                    subscriber.onEvent(event, response);
                }
            }
        });
    }

    /**
     * @return The number of subscribers that need to be notified when a Subscription update occurs.
     */
    protected synchronized int size()
    {
        // Used by SubscriptionManager to drop a Subscription once it reaches 0.
        return list.size();
    }

    /*
     * What should be done with each subscriber when notifying.
     */
    private interface SubscriberRunnable<T>
    {
        void run(Subscriber<T> subscriber);
    }

    /**
     * The list is copied on the calling thread. Subscribers added or removed afterwards do not
     * change this delivery, and the iteration on the handler thread never sees the live list
     * change.
     */
    private synchronized void doNotify(final SubscriberRunnable<T> runnable)
    {
        final List<Subscriber<T>> subscriberList = new ArrayList<>(list);
        // Delivery is always posted, even from the main thread, so callbacks run later on the
        // handler's looper and never inside the notifier's call.
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (Subscriber<T> subscriber : subscriberList)
                {
                    // Entries are skipped rather than failing the whole delivery when one is null.
                    if (subscriber != null)
                    {
                        runnable.run(subscriber);
                    }
                }
            }
        });
    }
}

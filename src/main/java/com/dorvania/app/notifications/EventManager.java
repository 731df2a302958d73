/*
 * Dispatches events to EventHandlers kept in a map sorted by integer priority, lowest number
 * first. Remote events arrive through a model subscription that start() opens and stop() closes;
 * local events come in through handleLocalEvent. Both kinds are posted to the main looper and
 * offered to each handler in order until one returns true, so handlers run on the UI thread and
 * the first claimant wins.
 */
package com.dorvania.app.notifications;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.LocalEvent;
import com.dorvania.model.Model;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Subscriber;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class EventManager {

    private static final String TAG = EventManager.class.getSimpleName();


    private final Subscriber<RemoteEvent> eventSubscriber = new BaseSubscriber<RemoteEvent>() {
        @Override
        public void onUpdate(Uri uri, RemoteEvent event) {
            handleEvent(event);
        }
    };
    /**
     * Keys are kept in ascending order, so priority 1 is offered events before priority 2.
     */
    private SortedMap<Integer, EventHandler> eventHandlers = new TreeMap<>(new IntegerComparator());
    private final Handler uiHandler;

    public EventManager() {
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public void putHandler(int priority, EventHandler handler) {
        // Explicit priorities must be unique; reusing one throws rather than replacing the
        // registered handler.
        if (eventHandlers.containsKey(priority)) {
            throw new IllegalArgumentException(TAG + " - handler with priority already exists: " + priority);
        }

        eventHandlers.put(priority, handler);
    }

    public void putHandler(EventHandler handler) {
        // Picks the smallest unused priority counting up from 1. With 1, 2 and 5 taken, the
        // handler gets 3 and so may land ahead of explicitly placed handlers.
        int priority = 0;
        do {
            priority++;
        } while (eventHandlers.containsKey(priority));

        eventHandlers.put(priority, handler);
    }

    public void removeHandler(EventHandler eventHandler) {
        Integer eventToRemove = null;
        // Matches by equals and removes only the first entry found, so a handler registered twice
        // keeps its other slot.
        for (Map.Entry<Integer, EventHandler> entry : eventHandlers.entrySet()) {
            if (eventHandler.equals(entry.getValue())) {
                eventToRemove = entry.getKey();
                break;
            }
        }

        if (eventToRemove != null) {
            eventHandlers.remove(eventToRemove);
        }
    }

    public void handleLocalEvent(final LocalEvent event) {
        // The loop runs later on the main thread, so it sees the handler map as it is then, not as
        // it was when the event was posted.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Integer, EventHandler> entry : eventHandlers.entrySet()) {
                    EventHandler handler = entry.getValue();
                    boolean handled = handler.handleEvent(event);
                    if (handled) {
                        break;
                    }
                }
            }
        });
    }

    public void start() {
        Model.events().subscribeToAllEvents(eventSubscriber);
    }

    public void stop() {
        Model.unsubscribe(eventSubscriber);
    }

    private void handleEvent(final RemoteEvent event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Integer, EventHandler> entry : eventHandlers.entrySet()) {
                    EventHandler handler = entry.getValue();
                    boolean handled = handler.handleEvent(event);
                    if (handled) {
                        break;
                    }
                }
            }
        });
    }

    private static final class IntegerComparator implements Comparator<Integer> {
        @Override
        public int compare(Integer i1, Integer i2) {
            // Subtraction yields the ascending order that dispatch relies on.
            return i1 - i2;
        }
    }

}

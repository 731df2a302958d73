/*
 * Turns each refresh gesture on a SwipyRefreshLayout into an emission of its direction, until the
 * subscriber unsubscribes. Subscribing installs the listener from the UI thread, and unsubscribing
 * removes it on the main thread.
 */
package com.dorvania.app.rx;

import android.support.annotation.NonNull;

import com.jakewharton.rxbinding.internal.Preconditions;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

final class SwipyRefreshesOnSubscribe implements Observable.OnSubscribe<SwipyRefreshLayoutDirection> {
    private final SwipyRefreshLayout swipyRefreshLayout;

    SwipyRefreshesOnSubscribe(@NonNull SwipyRefreshLayout swipyRefreshLayout) {
        this.swipyRefreshLayout = swipyRefreshLayout;
    }

    @Override
    public void call(Subscriber<? super SwipyRefreshLayoutDirection> subscriber) {
        // Subscribing from any other thread fails here, because the listener is set on a view.
        Preconditions.checkUiThread();
        SwipyRefreshLayout.OnRefreshListener listener =
                direction -> {
                    // Gestures that arrive after unsubscribing but before the listener is cleared
                    // are dropped here.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(direction);
                    }
                };

        swipyRefreshLayout.setOnRefreshListener(listener);

        subscriber.add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                // Clearing the listener releases the layout's reference to this subscriber.
                swipyRefreshLayout.setOnRefreshListener(null);
            }
        });
    }
}

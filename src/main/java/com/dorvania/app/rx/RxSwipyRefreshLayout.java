/*
 * Exposes a SwipyRefreshLayout's refresh gestures as an observable of the swipe direction.
 */
package com.dorvania.app.rx;

import android.support.annotation.NonNull;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import rx.Observable;

/**
 * Helper class to create {@link Observable} from {@link SwipyRefreshLayout}
 */
public final class RxSwipyRefreshLayout {
    private RxSwipyRefreshLayout() {
        // No instances.
    }

    @NonNull
    public static Observable<SwipyRefreshLayoutDirection> refreshes(@NonNull SwipyRefreshLayout swipyRefreshLayout) {
        // Listener wiring is left to SwipyRefreshesOnSubscribe, which runs when a subscriber
        // arrives.
        return Observable.create(new SwipyRefreshesOnSubscribe(swipyRefreshLayout));
    }
}

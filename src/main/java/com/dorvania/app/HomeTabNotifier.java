/*
 * Interface exposing streams of tab indices for tab clicks and for the currently active tab.
 */
package com.dorvania.app;

import android.support.annotation.NonNull;

import rx.Observable;

public interface HomeTabNotifier {
    @NonNull Observable<Integer> clickedTabObservable();
    @NonNull Observable<Integer> activeTabObservable();
}

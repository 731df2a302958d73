/*
 * Shows a count on a view and emits badge taps as an Observable.
 */
package com.dorvania.app.views.yubl.elements;

import android.support.annotation.NonNull;

import rx.Observable;

public interface Countable {
    void setElementCount(final int count);

    @NonNull
    Observable<?> onBadgeClicked();
}

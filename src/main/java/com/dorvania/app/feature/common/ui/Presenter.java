package com.dorvania.app.feature.common.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base presenter. A view is bound with takeView and released with dropView; subscriptions added
 * with addViewSubscription live only as long as the view is bound.
 */
public abstract class Presenter<V> {

    @Nullable
    private V view;

    private final CompositeSubscription viewSubscriptions = new CompositeSubscription();

    /**
     * Binds the view, dropping any view bound before, then calls onTakeView.
     */
    public final void takeView(@NonNull V view) {
        dropView();
        this.view = view;
        onTakeView();
    }

    /**
     * Calls onDropView and unsubscribes the view subscriptions. Does nothing when no view is bound.
     */
    public final void dropView() {
        if (view != null) {
            onDropView();
            viewSubscriptions.clear();
            view = null;
        }
    }

    /**
     * Null while no view is bound.
     */
    @Nullable
    public final V getView() {
        return view;
    }

    public final boolean isBoundToView() {
        return view != null;
    }

    protected final void addViewSubscription(@NonNull Subscription subscription) {
        viewSubscriptions.add(subscription);
    }

    protected void onTakeView() {
    }

    protected void onDropView() {
    }
}

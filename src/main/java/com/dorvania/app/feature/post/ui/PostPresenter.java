/*
 * Drives the post screen: once a view is attached, onTakeView subscribes to its back and delete
 * events and passes it the stored yubl id, which may be null.
 */
package com.dorvania.app.feature.post.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.feature.common.ui.Presenter;

import rx.Observable;
import rx.Subscription;

/**
 * Controls the logic of the post view
 *
 */
public class PostPresenter extends Presenter<PostViewContract> {

    private final PostNavigation navigation;
    private final String yublId;

    public PostPresenter(@NonNull PostNavigation navigation, @Nullable String yublId) {
        this.navigation = navigation;
        this.yublId = yublId;
    }

    @Override
    protected void onTakeView() {
        addViewSubscription(handleEvents());
        getView().setYublId(yublId);
    }

    @NonNull
    private Subscription handleEvents() {
        final PostViewContract view = getView();

        // Merging means the first of either event, and every later one, calls endNavigation; the
        // emitted values themselves are ignored.
        return Observable.merge(view.onBackClicked(), view.onDeleted())
                .subscribe(o -> navigation.endNavigation());
    }
}

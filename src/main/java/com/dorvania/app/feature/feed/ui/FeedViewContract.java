/*
 * Declares what a feed screen offers its presenter. It exposes user actions (delete, share,
 * report, star, follow, refresh, retry, find people) as Observables for the presenter to subscribe
 * to, and confirmation prompts that also answer through Observables. It also has methods the
 * presenter calls to push list data, loading, empty, error and connection states back to the view.
 */
package com.dorvania.app.feature.feed.ui;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.util.Pair;

import com.dorvania.app.views.yubl.model.Yubl;

import java.util.List;

import rx.Observable;

public interface FeedViewContract {

    @NonNull
    Observable<Yubl> onDeleteYubl();

    @NonNull
    Observable<Yubl> onShowShares();

    @NonNull
    Observable<Yubl> onShareYubl();

    @NonNull
    Observable<String> onShowProfile();

    @NonNull
    Observable<Yubl> onReportYubl();

    /**
     * Each item pairs the Yubl with a Boolean flag that travels with it.
     */
    @NonNull
    Observable<Pair<Yubl, Boolean>> onStarYubl();

    @NonNull
    Observable<String> onFollowUser();

    @NonNull
    Observable<String> onUnfollowUser();

    @NonNull
    Observable<Boolean> onPullToRefresh();

    @NonNull
    Observable<?> onFindPeople();

    @NonNull
    Observable<?> onRetry();

    void showYublReported();

    @NonNull
    Observable<Void> confirmReportYubl();

    void showYublDeleted();

    @NonNull
    Observable<Boolean> confirmDeleteYubl();

    void showEmpty(int message);

    void setPosting(List<Pair<String, String>> posts);

    void play();

    void stop();

    void showError(@StringRes int message);

    /**
     * Text form of showError; the int overload takes a string resource id instead.
     */
    void showError(@NonNull String message);

    void setYubls(@NonNull List<Yubl> yubls);

    void showLoading(boolean show);

    void enableBefore(boolean enable);

    void showNoConnection();

    void scrollToTop();
}

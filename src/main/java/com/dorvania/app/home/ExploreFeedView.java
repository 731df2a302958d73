/*
 * Shows the explore feed: a FeedView whose feed component is built from the activity's
 * HomeActivityComponent, using an explore FeedModule and an upload service that never uploads. It
 * also supplies its own no-connection message.
 */
package com.dorvania.app.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.dorvania.app.dagger.ComponentFinder;
import com.dorvania.app.feature.feed.FeedModule;
import com.dorvania.app.feature.feed.ui.FeedView;
import com.dorvania.app.toolbox.UploadService;
import com.dorvania.yubl.R;

import java.util.List;
import java.util.Set;

import rx.Observable;

public class ExploreFeedView extends FeedView {

    public interface Injector {
        void inject(FeedView feedView);
    }

    public ExploreFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createSubcomponent(@NonNull Context context, @NonNull Observable<Set<Integer>> visiblePositionsObservable) {
        // Casts whatever component the activity exposes; if that is not a HomeActivityComponent,
        // the cast throws ClassCastException.
        HomeActivityComponent subcomponent = (HomeActivityComponent) ComponentFinder.findActivityComponent(getContext());

        // Nothing is uploaded to the explore feed, so a dummy upload service is used
        UploadService dummyUploadService = new UploadService() {
            @NonNull @Override public String thumbImage(@NonNull String yublId) {
                throw new IllegalStateException("This should never be called");
            }
            // Never-emitting observables keep subscribers waiting silently instead of failing,
            // unlike thumbImage, which throws if reached.
            @NonNull @Override public Observable<Void> yublUploadObservable(@NonNull String yublId) {
                return Observable.never();
            }
            @NonNull @Override public Observable<String> yublUploadComplete() {
                return Observable.never();
            }
            @NonNull @Override public Observable<List<String>> pendingUploadsObservable() {
                return Observable.never();
            }
        };
        // Each call builds a new feed component, so the explore feed keeps its own presenter and
        // adapter apart from other feeds.
        FeedModule feedModule = new FeedModule("explore", true, visiblePositionsObservable, dummyUploadService);
        subcomponent
                .newPublicFeedComponent(feedModule)
                .inject(this);
    }

    @Override
    protected int getNoConnectionMessage() {
        // Returns a string resource id, not the text itself.
        return R.string.explore_feed_reconnect_to_the_internet_to_view;
    }
}

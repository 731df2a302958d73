package com.dorvania.app.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.dorvania.app.dagger.ComponentFinder;
import com.dorvania.app.feature.feed.FeedModule;
import com.dorvania.app.feature.feed.ui.FeedView;
import com.dorvania.app.toolbox.YublUploadService;
import com.dorvania.yubl.R;

import java.util.Set;

import rx.Observable;

/**
 * "Your feed": the posts and stars of the user and of the people they follow. The user's own
 * public posts show here while they upload.
 */
public class PublicFeedView extends FeedView {

    public PublicFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createSubcomponent(@NonNull Context context, @NonNull Observable<Set<Integer>> visiblePositionsObservable) {
        HomeActivityComponent subcomponent = (HomeActivityComponent) ComponentFinder.findActivityComponent(getContext());

        FeedModule feedModule = new FeedModule("public", false, visiblePositionsObservable, YublUploadService.INSTANCE);
        subcomponent
                .newPublicFeedComponent(feedModule)
                .inject(this);
    }

    @Override
    protected int getNoConnectionMessage() {
        return R.string.public_feed_reconnect_to_the_internet_to_view;
    }
}

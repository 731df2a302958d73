/*
 * Declares the per-activity Dagger subcomponent for a feed screen, combining the activity, feed,
 * YublModule and relations modules, and takes its injection methods from FeedView.Injector.
 */
package com.dorvania.app.feature.feed;

import com.dorvania.app.ActivityModule;
import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.feature.feed.ui.FeedView;
import com.dorvania.app.feature.relations.RelationsModule;
import com.dorvania.app.feature.yubl.YublModule;

import dagger.Subcomponent;

@PerActivity
@Subcomponent(modules = {
    ActivityModule.class,
    FeedModule.class,
    YublModule.class,
    RelationsModule.class,
})
public interface FeedComponent extends FeedView.Injector {
}

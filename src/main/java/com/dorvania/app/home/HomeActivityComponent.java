/*
 * Declares the per-activity home component: it depends on ApplicationComponent, injects
 * HomeActivity and RecentsView, and creates feed components.
 */
package com.dorvania.app.home;

import com.dorvania.app.ApplicationComponent;
import com.dorvania.app.HomeModule;
import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.feature.feed.FeedComponent;
import com.dorvania.app.feature.feed.FeedModule;
import com.dorvania.app.home.recents.RecentsView;

import dagger.Component;

@PerActivity
@Component(
        dependencies = ApplicationComponent.class,
        modules = HomeModule.class)
public interface HomeActivityComponent extends HomeActivity.Injector, RecentsView.Injector {
    /**
     * Each call takes a separate FeedModule and returns a new feed component.
     */
    FeedComponent newPublicFeedComponent(FeedModule feedModule);
}

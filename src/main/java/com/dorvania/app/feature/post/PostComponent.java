/*
 * Per-activity Dagger component for the post screen: it depends on ApplicationComponent, lists
 * four modules and takes its only inject method from PostView.Injector.
 */
package com.dorvania.app.feature.post;

import com.dorvania.app.ActivityModule;
import com.dorvania.app.ApplicationComponent;
import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.feature.post.ui.PostView;
import com.dorvania.app.feature.relations.RelationsModule;
import com.dorvania.app.feature.yubl.YublModule;

import dagger.Component;

@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = {
        ActivityModule.class,
        PostModule.class,
        YublModule.class,
        RelationsModule.class
})
interface PostComponent extends PostView.Injector {
}

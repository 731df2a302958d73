/*
 * Declares the per-activity component for the shares screen. It depends on ApplicationComponent,
 * combines the activity, shares and relations modules, and can inject both SharesView and
 * RelationsView through the Injector interfaces it extends.
 */
package com.dorvania.app.feature.shares;

import com.dorvania.app.ActivityModule;
import com.dorvania.app.ApplicationComponent;
import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.feature.relations.RelationsModule;
import com.dorvania.app.feature.relations.ui.RelationsView;
import com.dorvania.app.feature.shares.ui.SharesView;

import dagger.Component;

@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = {
    ActivityModule.class,
    SharesModule.class,
    RelationsModule.class
})
interface SharesComponent extends SharesView.Injector, RelationsView.Injector {
}

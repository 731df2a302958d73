/*
 * Declares the activity-scoped Dagger component for the interactions screen. It depends on
 * ApplicationComponent, combines the activity, interactions and relations modules, and takes its
 * inject methods from the two view Injector interfaces.
 */
package com.dorvania.app.feature.interactions;

import com.dorvania.app.ActivityModule;
import com.dorvania.app.ApplicationComponent;
import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.feature.interactions.ui.InteractionsView;
import com.dorvania.app.feature.relations.RelationsModule;
import com.dorvania.app.feature.relations.api.RelationsServiceAdapter;
import com.dorvania.app.feature.relations.ui.RelationsNavigation;
import com.dorvania.app.feature.relations.ui.RelationsView;

import dagger.Component;

@PerActivity
@Component(dependencies = ApplicationComponent.class,
        modules = {ActivityModule.class, InteractionsModule.class, RelationsModule.class})
interface InteractionsComponent extends InteractionsView.Injector, RelationsView.Injector {
    // These return the scoped instances that the presenters also use, so code outside the graph
    // shares their state.
    RelationsServiceAdapter getRelationsServiceAdapter();
    RelationsNavigation getRelationsNavigation();
}

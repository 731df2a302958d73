package com.dorvania.app.feature.iab;

import com.dorvania.app.ApplicationComponent;
import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.feature.iab.ui.InAppBrowserFragment;

import dagger.Component;

/**
 * Graph of one in-app browser activity. The presenter's connectivity and analytics come from the
 * application component.
 */
@PerActivity
@Component(dependencies = ApplicationComponent.class)
public interface InAppBrowserComponent extends InAppBrowserFragment.Injector {
}

/*
 * Looks up nine required views in HomeActivity's layout when constructed and writes each one into
 * an activity field. unbind nulls the same nine fields and then the target, so a second unbind
 * throws. Six lookups also check the view's class, while the two shadow views and the search
 * container are kept as plain View.
 */
package com.dorvania.app.home;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dorvania.yubl.R;

public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  protected T target;

  public HomeActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if its id is absent, so the layout must contain all nine ids. If a lookup
    // fails partway, the fields set before it stay set.
    target.viewPager = finder.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.navigationView = finder.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
    target.tabLayout = finder.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.drawerLayout = finder.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    // findRequiredView does no type check, so any View type under this id is accepted.
    target.toolbarShadow = finder.findRequiredView(source, R.id.toolbar_shadow, "field 'toolbarShadow'");
    target.searchToolbarShadow = finder.findRequiredView(source, R.id.search_toolbar_shadow, "field 'searchToolbarShadow'");
    target.searchParentContainerView = finder.findRequiredView(source, R.id.search_parent_container, "field 'searchParentContainerView'");
    // The view with id main_content must be a CoordinatorLayout, or this lookup throws.
    target.coordinatorLayout = finder.findRequiredViewAsType(source, R.id.main_content, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field bound in the constructor is nulled here; a newly bound field must be added to
    // both places, or the activity keeps holding that view.
    target.viewPager = null;
    target.navigationView = null;
    target.tabLayout = null;
    target.toolbar = null;
    target.drawerLayout = null;
    target.toolbarShadow = null;
    target.searchToolbarShadow = null;
    target.searchParentContainerView = null;
    target.coordinatorLayout = null;

    // Clearing target is what makes a second unbind fail at the check above.
    this.target = null;
  }
}

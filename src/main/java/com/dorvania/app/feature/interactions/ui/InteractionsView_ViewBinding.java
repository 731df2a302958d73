/*
 * ButterKnife binding that looks up each annotated view of an InteractionsView by resource id in
 * its constructor and clears those fields on unbind. The target is held until unbind so that the
 * same object can null its fields; a second unbind throws.
 */
package com.dorvania.app.feature.interactions.ui;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dorvania.yubl.R;

public class InteractionsView_ViewBinding<T extends InteractionsView> implements Unbinder {
  protected T target;

  /**
   * findRequiredView throws if an id is missing, so a layout lacking any of these nine views fails
   * at bind time; the quoted field name goes into the message. The AsType variant also fails when
   * the view is not of the given class.
   */
  public InteractionsView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbarShadow = finder.findRequiredView(source, R.id.toolbar_shadow, "field 'toolbarShadow'");
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = finder.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarSubTitle = finder.findRequiredViewAsType(source, R.id.toolbar_subtitle, "field 'toolbarSubTitle'", TextView.class);
    target.statisticsView = finder.findRequiredView(source, R.id.container_statistics, "field 'statisticsView'");
    target.percentageText = finder.findRequiredViewAsType(source, R.id.textview_percentage, "field 'percentageText'", TextView.class);
    target.votedForText = finder.findRequiredViewAsType(source, R.id.textview_votedfor, "field 'votedForText'", TextView.class);
    target.votedForValue = finder.findRequiredViewAsType(source, R.id.textview_votedfor_value, "field 'votedForValue'", TextView.class);
    target.appBarLayout = finder.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarShadow = null;
    target.toolbar = null;
    target.toolbarTitle = null;
    target.toolbarSubTitle = null;
    target.statisticsView = null;
    target.percentageText = null;
    target.votedForText = null;
    target.votedForValue = null;
    target.appBarLayout = null;

    // Clearing target marks the binding as released, which the check above relies on.
    this.target = null;
  }
}

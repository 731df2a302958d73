/*
 * LinearLayout for the shares screen. The constructor injects its presenter from the activity
 * component, and inflation binds the toolbar views and sets the title. Attaching hands the view to
 * the presenter and detaching drops it. The presenter drives the view through onBackClicked and
 * setShareStatistics, which writes a plural subtitle.
 */
package com.dorvania.app.feature.shares.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.support.v7.widget.RxToolbar;
import com.dorvania.app.dagger.ComponentFinder;
import com.dorvania.yubl.R;

import javax.inject.Inject;

import rx.Observable;

public class SharesView extends LinearLayout implements SharesViewContract
{

    @Inject SharesPresenter presenter;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;
    @BindView(R.id.toolbar_subtitle) TextView toolbarSubTitle;

    public SharesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The activity component must implement this view's Injector interface, or the cast throws
        // ClassCastException.
        Injector injector = (Injector) ComponentFinder.findActivityComponent(getContext());
        injector.inject(this);
    }

    @Override @NonNull public Observable<?> onBackClicked()
    {
        return RxToolbar.navigationClicks(toolbar);
    }

    @Override public void setShareStatistics(int totalPeople)
    {
        // The count both picks the plural form and fills the format argument; for example, 1
        // selects the singular form and shows 1.
        toolbarSubTitle.setText(getResources()
                .getQuantityString(R.plurals.shares_subtitle, totalPeople, totalPeople));
    }

    @Override public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // In the layout editor the view is not handed to the presenter.
        if (!isInEditMode())
            presenter.takeView(this);
    }

    @Override public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        presenter.dropView();
    }

    @Override protected void onFinishInflate()
    {
        super.onFinishInflate();
        ButterKnife.bind(this);
        toolbarTitle.setText(R.string.shares_title);
    }

    public interface Injector
    {
        void inject(SharesView view);
    }
}

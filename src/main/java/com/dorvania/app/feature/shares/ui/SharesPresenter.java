/*
 * Presenter for the shares screen. When a view is taken, it shows the total from the shares
 * relations adapter and ends navigation on each back click.
 */
package com.dorvania.app.feature.shares.ui;

import android.support.annotation.NonNull;

import com.dorvania.app.feature.common.ui.Presenter;
import com.dorvania.app.feature.shares.api.SharesRelationsAdapter;

import javax.inject.Inject;

import rx.Subscription;

public class SharesPresenter extends Presenter<SharesViewContract>
{
    private final SharesRelationsAdapter sharesRelationsAdapter;
    private final SharesNavigation navigation;

    @Inject SharesPresenter(
            @NonNull SharesRelationsAdapter sharesRelationsAdapter,
            @NonNull SharesNavigation navigation)
    {
        this.sharesRelationsAdapter = sharesRelationsAdapter;
        this.navigation = navigation;
    }

    @Override protected void onTakeView()
    {
        // The total is read once, when the view is taken, so later changes are not pushed to the
        // view.
        getView().setShareStatistics(sharesRelationsAdapter.getTotal());
        addViewSubscription(handleBack());
    }

    @NonNull private Subscription handleBack()
    {
        SharesViewContract view = getView();
        return view.onBackClicked().subscribe(o -> navigation.endNavigation());
    }
}

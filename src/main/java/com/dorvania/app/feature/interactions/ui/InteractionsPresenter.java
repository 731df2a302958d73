/*
 * Presenter that, once a view is attached, pushes vote statistics read from the injected adapter
 * into the view. It ends navigation when the view reports a back click.
 */
package com.dorvania.app.feature.interactions.ui;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorvania.app.feature.common.ui.Presenter;
import com.dorvania.app.feature.interactions.api.InteractionsRelationsAdapter;

import javax.inject.Inject;

import rx.Subscription;

public class InteractionsPresenter extends Presenter<InteractionsViewContract> {

    private final InteractionsNavigation navigation;
    private final InteractionsRelationsAdapter interactionsAdapter;

    @Inject InteractionsPresenter(@NonNull final InteractionsRelationsAdapter interactionsAdapter,
                                  @NonNull final InteractionsNavigation navigation) {
        super();
        this.interactionsAdapter = interactionsAdapter;
        this.navigation = navigation;
    }

    @Override protected void onTakeView() {
        // Newlines in the option text become spaces. Null or empty text passes through unchanged,
        // and a null makes the view hide its statistics block.
        final String optionText = interactionsAdapter.getOptionText();
        getView().setVoteStatistics(interactionsAdapter.getTotal(),
                                    interactionsAdapter.getPercentage(),
                                    !TextUtils.isEmpty(optionText) ? optionText.replace("\n", " ") : optionText);
        addViewSubscription(handleBack());
    }

    /**
     * Needs an attached view, because getView() supplies the back-click stream. onTakeView hands
     * the returned subscription to the base class.
     */
    @NonNull private Subscription handleBack() {
        final InteractionsViewContract view = getView();
        return view.onBackClicked().subscribe(o -> this.navigation.endNavigation());
    }
}

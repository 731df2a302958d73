/*
 * Screen layout that shows a vote's participant count in the toolbar subtitle, plus a statistics
 * block with the percentage and the chosen option. The presenter is injected at construction,
 * taken on window attach and dropped on detach; it calls setVoteStatistics and listens to
 * onBackClicked. Positions captured during layout feed the app bar offset listener, which moves
 * the title, fades the subtitle and sets the statistics alpha as the bar collapses.
 */
package com.dorvania.app.feature.interactions.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.support.v7.widget.RxToolbar;
import com.dorvania.app.dagger.ComponentFinder;
import com.dorvania.yubl.R;

import javax.inject.Inject;

import rx.Observable;

public class InteractionsView extends LinearLayout implements InteractionsViewContract {

    /**
     * Compared against the 0 to 255 collapse value: at or below it the subtitle shows and fades,
     * above it the subtitle is fully transparent.
     */
    private static final int TOOLBAR_SUB_TITLE_DISPLAY_ALPHA_THRESHOLD = 50;

    @Inject InteractionsPresenter presenter;

    @BindView(R.id.toolbar_shadow) View toolbarShadow;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;
    @BindView(R.id.toolbar_subtitle) TextView toolbarSubTitle;

    @BindView(R.id.container_statistics) View statisticsView;
    @BindView(R.id.textview_percentage) TextView percentageText;
    @BindView(R.id.textview_votedfor) TextView votedForText;
    @BindView(R.id.textview_votedfor_value) TextView votedForValue;
    @BindView(R.id.app_bar_layout) AppBarLayout appBarLayout;

    /**
     * -1 means not yet measured. The offset listener does nothing while the subtitle value is
     * still -1.
     */
    private float toolbarSubTitleYPos = -1;
    private float toolbarTitleCenterYPos = -1;

    public InteractionsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // In edit mode (layout editor preview) injection is skipped and presenter stays null,
        // which is why the attach and detach hooks also check edit mode.
        if (!isInEditMode()) {
            final InteractionsView.Injector injector =
                    (InteractionsView.Injector) ComponentFinder.findActivityComponent(getContext());
            injector.inject(this);
        }
    }

    @Override @NonNull
    public Observable<?> onBackClicked() {
        return RxToolbar.navigationClicks(toolbar);
    }

    @Override public void setVoteStatistics(final int total, final int percentage, @Nullable final String optionText) {
        final Context context = getContext();
        // The total serves as both the plural quantity and the format argument. The same text is
        // reused in the voted-for label.
        final String peopleCountText = getResources().getQuantityString(R.plurals.interactions_subtitle, total, total);
        toolbarSubTitle.setText(peopleCountText);

        // Only null hides the block; an empty string still shows it, with a blank value.
        if (optionText == null) {
            statisticsView.setVisibility(GONE);
        } else {
            statisticsView.setVisibility(VISIBLE);
            percentageText.setText(context.getString(R.string.interactions_percentage_format, percentage));
            votedForText.setText(context.getString(R.string.interactions_voted_for_format, peopleCountText));
            votedForValue.setText(optionText);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            presenter.takeView(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            presenter.dropView();
        }
    }

    @Override protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        initialiseToolbarViewYPositions();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        toolbarTitle.setText(R.string.interactions_title);
        appBarLayout.addOnOffsetChangedListener((layout, verticalOffset) -> {
            if (isStatisticsViewVisible() && toolbarSubTitleYPos != -1) {
                final float collapsingAlpha = calculateCollapsingToolbarAlpha(layout, verticalOffset);
                final int subtitleVisibility;
                // subtitleVisibility only selects the branch below. Example: with app bar 400,
                // toolbar 100 and offset -150, the collapse value is 127.5, which is above 50. The
                // subtitle goes transparent, the title sits at its centred Y, and the statistics
                // alpha becomes 128.
                if (collapsingAlpha <= TOOLBAR_SUB_TITLE_DISPLAY_ALPHA_THRESHOLD) {
                    subtitleVisibility = VISIBLE;
                } else {
                    subtitleVisibility = GONE;
                }
                final int roundedAlpha = Math.round(collapsingAlpha);

                if (subtitleVisibility == VISIBLE) {
                    // Example: offset -270 with the same sizes gives 25.5. Subtitle alpha is 1 -
                    // 25.5/50 = 0.49, the subtitle shifts down 12.75 px, and the title moves to
                    // 0.51 of its centred Y, reaching 0 when fully collapsed.
                    final float subTitleNewAlpha = 1 - (collapsingAlpha / TOOLBAR_SUB_TITLE_DISPLAY_ALPHA_THRESHOLD);
                    toolbarSubTitle.setAlpha(subTitleNewAlpha);
                    toolbarSubTitle.setY(toolbarSubTitleYPos + (collapsingAlpha / 2));

                    final float titleYPosOffset = toolbarTitleCenterYPos * (collapsingAlpha / TOOLBAR_SUB_TITLE_DISPLAY_ALPHA_THRESHOLD);
                    toolbarTitle.setY(titleYPosOffset);
                } else {
                    toolbarSubTitle.setAlpha(0f);
                    toolbarTitle.setY(toolbarTitleCenterYPos);
                }
                setStatisticsViewTransparency(roundedAlpha);
            }
        });
    }

    private boolean isStatisticsViewVisible() {
        return statisticsView.getVisibility() == VISIBLE;
    }

    /**
     * Called on every layout. The subtitle Y is stored the first time it is positive. The centred
     * title Y is computed only when statistics are visible; otherwise the title is set to 0 and
     * the value stays -1, so this check repeats on later layouts.
     */
    private void initialiseToolbarViewYPositions() {
        if (toolbarSubTitleYPos == -1 && toolbarSubTitle.getY() > 0) {
            toolbarSubTitleYPos = toolbarSubTitle.getY();
        }
        if (toolbarTitleCenterYPos == -1) {
            if (isStatisticsViewVisible()) {
                // This uses integer arithmetic: toolbar 56, title 20 and subtitle 14 give (36 / 2)
                // - (20 - 14) = 12.
                toolbarTitleCenterYPos = ((toolbar.getHeight() - toolbarTitle.getHeight()) / 2) -
                        (toolbarTitle.getHeight() - toolbarSubTitle.getHeight());
                toolbarTitle.setY(toolbarTitleCenterYPos);
            } else {
                toolbarTitle.setY(0);
            }
        }
    }

    /**
     * The background takes the 0 to 255 integer directly, while the text views need it scaled to 0
     * to 1, so 128 becomes about 0.5.
     */
    private void setStatisticsViewTransparency(final int roundedAlpha) {
        statisticsView.getBackground().setAlpha(roundedAlpha);

        final float alpha = roundedAlpha / 255f;
        percentageText.setAlpha(alpha);
        votedForText.setAlpha(alpha);
        votedForValue.setAlpha(alpha);
    }

    /**
     * Returns the share of the collapsible range still expanded, times 255. Offset 0 gives 255,
     * and an offset of minus (app bar height minus toolbar height) gives 0.
     */
    private float calculateCollapsingToolbarAlpha(final AppBarLayout layout, final int verticalOffset) {
        final int toolBarHeight = toolbar.getMeasuredHeight();
        final float appBarHeight = layout.getMeasuredHeight();
        return ((appBarHeight - toolBarHeight + verticalOffset) / (appBarHeight - toolBarHeight) * 255f);
    }

    /**
     * The activity component must implement this, because the constructor casts it to Injector.
     */
    public interface Injector {

        void inject(InteractionsView interactionsView);

    }

}

/*
 * Overlay drawn over a video that shows one control at a time: a mute icon, an unmute icon, a
 * loading spinner or a retry icon. Each show method first hides all four and then reveals its own.
 * The mute and unmute icons, and show(), schedule the whole overlay to fade to transparent after
 * two seconds. showRetry cancels any pending fade and keeps the overlay opaque so the retry icon
 * stays tappable. A tap on retry is forwarded to the presenter.
 */
package com.dorvania.app.views.yubl.elements.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvania.app.utils.ViewUtils;
import com.dorvania.yubl.R;

public class VideoControllerView extends FrameLayout implements VideoController {

    @BindView(R.id.mute_image_view) ImageView muteView;
    @BindView(R.id.unmute_image_view) ImageView unmuteView;
    @BindView(R.id.retry_image_view) ImageView retryView;
    @BindView(R.id.progressbar) ProgressBar progressBar;

    private static final int TWO_SECOND_MILLIS = 2000;
    /**
     * Animates only the alpha and leaves the child visibilities as they were, so a faded overlay
     * still holds its last icon until show() restores full alpha.
     */
    private final Runnable fadeOut = () -> animate().alpha(0.0f);

    public VideoControllerView(@NonNull Context context,
                               @NonNull VideoPresenter presenter) {
        super(context);
        inflate(context, R.layout.video_control_view, this);
        ButterKnife.bind(this);
        // Starts with nothing visible until the presenter picks a state.
        hideAllViews();

        retryView.setOnClickListener(view -> presenter.onRetryClicked());
    }

    @Override
    public void showMute() {
        hideAllViews();
        muteView.setVisibility(VISIBLE);
        delayFadeout(TWO_SECOND_MILLIS);
    }

    @Override
    public void showUnMute() {
        hideAllViews();
        unmuteView.setVisibility(VISIBLE);
        delayFadeout(TWO_SECOND_MILLIS);
    }

    @Override
    public void showLoading() {
        hideAllViews();
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void showRetry() {
        hideAllViews();
        retryView.setVisibility(VISIBLE);
        // Drops a pending fade and stops one already running, otherwise the retry icon could fade
        // out right after being shown.
        removeCallbacks(fadeOut);
        animate().cancel();
        setAlpha(1.0f);
    }

    @Override
    public void show() {
        setAlpha(1.0f);
        delayFadeout(TWO_SECOND_MILLIS);
    }

    private void hideAllViews() {
        ViewUtils.setVisibility(INVISIBLE, muteView, unmuteView, progressBar, retryView);
    }

    private void delayFadeout(int delayMillis) {
        // Removing the earlier post first restarts the timer instead of stacking fades: calls at 0
        // ms and 1500 ms give one fade at 3500 ms.
        removeCallbacks(fadeOut);
        postDelayed(fadeOut, delayMillis);
    }
}

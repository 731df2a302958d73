/*
 * Contract the presenter drives: it supplies vote statistics and subscribes to back clicks.
 */
package com.dorvania.app.feature.interactions.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import rx.Observable;

interface InteractionsViewContract {

    @NonNull Observable<?> onBackClicked();

    void setVoteStatistics(int total, int percentage, @Nullable String optionText);
}

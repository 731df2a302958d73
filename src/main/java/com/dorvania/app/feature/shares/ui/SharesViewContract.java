/*
 * What the shares presenter needs from its view: back-click events and a count of people to show.
 */
package com.dorvania.app.feature.shares.ui;

import android.support.annotation.NonNull;

import rx.Observable;

interface SharesViewContract
{
    @NonNull Observable<?> onBackClicked();

    void setShareStatistics(int totalPeople);
}

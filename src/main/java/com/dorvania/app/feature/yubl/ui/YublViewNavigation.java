/*
 * Navigation a yubl view can request: opening a web link, or showing a pinned location, a vote
 * breakdown or shared locations, each given the ids and display values its destination needs.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

public interface YublViewNavigation {

    void openWebLink(@NonNull String link);

    void showPinPointLocation(@NonNull String elementName,
                              @NonNull String elementCaption,
                              @NonNull String elementColor,
                              @NonNull LatLng coordinates);

    /**
     * Vote totals are passed in as counts, and the title may be null.
     */
    void showVotes(@NonNull String yublId,
                   @NonNull String elementId,
                   @Nullable String title,
                   int votesYes,
                   int votesNo);

    void showSharedLocations(@NonNull String yublId,
                             @NonNull String elementId,
                             @NonNull String title);
}

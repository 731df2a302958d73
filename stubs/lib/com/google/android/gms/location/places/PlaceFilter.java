// Stand-in for com.google.android.gms.location.places.PlaceFilter (play-services-places, not
// served by any registry): the filter type of a current-place request (the app passes null).
package com.google.android.gms.location.places;

public final class PlaceFilter {

    private PlaceFilter() {
    }
}

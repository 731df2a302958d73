// Stand-in for com.google.android.gms.location.places.Place (play-services-places, not served by
// any registry): the place fields the app reads.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    String getId();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}

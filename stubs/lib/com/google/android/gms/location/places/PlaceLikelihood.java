// Stand-in for com.google.android.gms.location.places.PlaceLikelihood (play-services-places, not
// served by any registry): one candidate of a current-place answer.
package com.google.android.gms.location.places;

public interface PlaceLikelihood {
    Place getPlace();
}

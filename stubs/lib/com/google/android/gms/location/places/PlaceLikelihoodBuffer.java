// Stand-in for com.google.android.gms.location.places.PlaceLikelihoodBuffer
// (play-services-places, not served by any registry): the answer to a current-place request (the
// places at the last known location), with its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceLikelihoodBuffer extends FoundPlaces<PlaceLikelihood> {

    PlaceLikelihoodBuffer(List<? extends PlaceLikelihood> found, Status status) {
        super(found, status);
    }
}

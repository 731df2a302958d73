// Stand-in for com.google.android.gms.location.places.PlaceDetectionApi (play-services-places, not
// served by any registry): the current-place request.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface PlaceDetectionApi {
    PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client, PlaceFilter filter);
}

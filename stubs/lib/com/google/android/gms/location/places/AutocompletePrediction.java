// Stand-in for com.google.android.gms.location.places.AutocompletePrediction (play-services-places,
// not served by any registry): one autocomplete suggestion.
package com.google.android.gms.location.places;

public interface AutocompletePrediction {
    String getPlaceId();

    String getDescription();
}

// Stand-in for com.google.android.gms.location.places.AutocompletePredictionBuffer
// (play-services-places, not served by any registry): the answer to an autocomplete request (the
// places whose name matched), with its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class AutocompletePredictionBuffer extends FoundPlaces<AutocompletePrediction> {

    AutocompletePredictionBuffer(List<? extends AutocompletePrediction> found, Status status) {
        super(found, status);
    }
}

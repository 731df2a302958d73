// Stand-in for com.google.android.gms.location.places.AutocompletePredictionBuffer (play-services-places, not served by
// any registry): the answer to an autocomplete request, always empty (no places service is reachable), with
// its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

public class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction> implements Result {
    private final Status status;

    AutocompletePredictionBuffer(Status status) {
        super(null);
        this.status = status;
    }

    @Override
    public AutocompletePrediction get(int position) {
        throw new IndexOutOfBoundsException("No item at " + position);
    }

    @Override
    public Status getStatus() {
        return status;
    }
}

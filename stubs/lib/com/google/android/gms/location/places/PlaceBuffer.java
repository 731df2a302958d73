// Stand-in for com.google.android.gms.location.places.PlaceBuffer (play-services-places, not served by
// any registry): the answer to a place lookup by id, always empty (no places service is reachable), with
// its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

public class PlaceBuffer extends AbstractDataBuffer<Place> implements Result {
    private final Status status;

    PlaceBuffer(Status status) {
        super(null);
        this.status = status;
    }

    @Override
    public Place get(int position) {
        throw new IndexOutOfBoundsException("No item at " + position);
    }

    @Override
    public Status getStatus() {
        return status;
    }
}

// Not a play-services-places class: what the three answer buffers of the Places stand-in share.
// It holds the places android.location.Geocoder found for one request, and the request's status:
// a failure status when nothing was found.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

abstract class FoundPlaces<T> extends AbstractDataBuffer<T> implements Result {
    private final List<? extends T> found;
    private final Status status;

    FoundPlaces(List<? extends T> found, Status status) {
        super(null);
        this.found = found;
        this.status = status;
    }

    @Override
    public int getCount() {
        return found.size();
    }

    @Override
    public T get(int position) {
        return found.get(position);
    }

    @Override
    public Status getStatus() {
        return status;
    }
}

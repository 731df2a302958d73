// Stand-in for com.google.android.gms.location.places.PlaceBuffer (play-services-places, not
// served by any registry): the answer to a place lookup by id, with its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer extends FoundPlaces<Place> {

    PlaceBuffer(List<? extends Place> found, Status status) {
        super(found, status);
    }
}

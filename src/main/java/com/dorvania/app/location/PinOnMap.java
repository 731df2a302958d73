package com.dorvania.app.location;

import com.google.android.gms.maps.model.Marker;

/**
 * The view of a pin on the map. This includes all of the images and objects that need to move with
 * the pin.
 */
public class PinOnMap {
    /** The location the pin refers to */
    public UserLocation userLocation;
    /** The basic marker icon */
    public Marker defaultMarker;

    /**
     * Only the location is set; defaultMarker stays null until assigned.
     */
    public PinOnMap(UserLocation loc) {
        userLocation = loc;
    }
}

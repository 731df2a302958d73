package com.dorvania.app.location;

import android.location.Location;
import android.support.annotation.Nullable;

/** This callback is responsible for listening for location updates, and returning the new location to the caller.
 * */
public interface ILocationManagerCallback {
    /**
     * Callback to handle Location updates.
     * @param location The new location.
     */
    void onLocationUpdated(@Nullable Location location);
}

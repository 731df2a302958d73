/*
 * Receives the connection, location fix and settings-check outcomes that LocationApiManager
 * reports.
 */
package com.dorvania.app.location;

import android.location.Location;

public interface ILocationApiManagerCallback {
    void onConnectionAttempted(boolean connected);
    void onLocationChanged(Location location);
    void onLocationSettingsChecked(boolean success);
}

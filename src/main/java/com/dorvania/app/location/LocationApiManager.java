/*
 * Wraps a GoogleApiClient for fused location. The constructor builds the client, a high-accuracy
 * LocationRequest and a settings request derived from it. Callers then use connect,
 * checkLocationSettings and disconnect in that order. The connection outcome reaches the callback
 * as onConnectionAttempted(true or false), and each location fix is forwarded to
 * onLocationChanged. A settings check that succeeds starts updates and reports true, while one
 * that needs resolution launches the system dialog on the activity under REQUEST_CHECK_SETTINGS.
 */
package com.dorvania.app.location;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * This class is responsible for handling the connection to the Google Location API.
 */
public class LocationApiManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = LocationApiManager.class.getSimpleName();
    /**
     * Public so the activity can recognize the settings dialog result in onActivityResult.
     */
    public static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Updates are requested every 10000 ms, and fixes may still arrive as often as every 5000 ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    private GoogleApiClient apiClient;
    private ILocationApiManagerCallback callback;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    /**
     * Held as an Activity because startResolutionForResult needs an activity to launch the
     * settings dialog from.
     */
    private Activity context;

    /**
     * The order matters: buildLocationSettingsRequest reads locationRequest, so
     * createLocationRequest must run first.
     */
    public LocationApiManager(Activity context, ILocationApiManagerCallback callback) {
        this.context = context;
        this.callback = callback;
        initApiClient(context);
        createLocationRequest();
        buildLocationSettingsRequest();
    }

    public void connect() {
        apiClient.registerConnectionFailedListener(this);
        // Asynchronous: the outcome arrives later through onConnected or onConnectionFailed.
        apiClient.connect();
    }

    public void disconnect() {
        if (apiClient != null) {
            apiClient.unregisterConnectionFailedListener(this);
            // Updates can only be removed from a connected client, so they are stopped before
            // disconnecting. A client still connecting is just disconnected, and an idle one is
            // left as is.
            if (apiClient.isConnected()) {
                stopLocationUpdates();
                apiClient.disconnect();
            } else if (apiClient.isConnecting()) {
                apiClient.disconnect();
            }
        }
    }

    public boolean isConnected() {
        return apiClient != null && apiClient.isConnected();
    }

    public void checkLocationSettings() {
        // The answer arrives asynchronously in locationSettingsResultCallback, which passes its
        // status to handleLocationSettingsResult.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient,
                        locationSettingsRequest);
        result.setResultCallback(locationSettingsResultCallback);
    }

    public void startLocationUpdates() {
        // Does nothing while the client is not connected, so no updates start in that case.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
        }
    }

    public void stopLocationUpdates() {
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
        }
    }

    public Location getLastLocation() {
        // Unlike the update methods, this does not check the connection first.
        return LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (callback != null) {
            callback.onConnectionAttempted(true);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (callback != null) {
            callback.onConnectionAttempted(false);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (callback != null) {
            callback.onConnectionAttempted(false);
        }
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (callback != null) {
                // Each fused location fix is passed straight to the callback.
                callback.onLocationChanged(location);
            }
        }
    };

    private ResultCallback<LocationSettingsResult> locationSettingsResultCallback = new
            ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {
                    Status status = locationSettingsResult.getStatus();
                    handleLocationSettingsResult(status);
                }
            };

    /**
     * Creates and builds the Google API Client to interface with the Location API.
     * @param context the context used to build the client.
     */
    private void initApiClient(Context context) {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Creates the default LocationRequest.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a builder to add the default LocationRequest to a LocationSettingsRequest.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    private void handleLocationSettingsResult(Status status) {
        // SUCCESS notifies the callback, as does a settings dialog that fails to launch.
        // RESOLUTION_REQUIRED shows the system dialog, whose outcome returns through the activity's
        // onActivityResult. Any other code is dropped.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // Updates start before the callback hears of the success, so they are already
                // running when the activity reacts.
                startLocationUpdates();
                callback.onLocationSettingsChecked(true);
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Example: with location turned off, the status is RESOLUTION_REQUIRED and the
                    // system dialog opens. The user's choice comes back to the activity's
                    // onActivityResult with request code 1.
                    status.startResolutionForResult(context, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    callback.onLocationSettingsChecked(false);
                }
                break;
            default:
                break;
        }
    }
}

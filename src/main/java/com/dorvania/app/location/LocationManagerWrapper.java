package com.dorvania.app.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Wrapper for the deprecated LocationManager API.
 */
public class LocationManagerWrapper {
    private static final String TAG = LocationManagerWrapper.class.getSimpleName();
    /**
     * About the length of one degree of latitude in metres.
     */
    private static final long METRES_PER_DEGREE = 111111;

    /**
     * Shared static state: each call replaces the callback, so a newer request takes over any fix
     * still pending for an older one.
     */
    private static ILocationManagerCallback locationCallback;
    private static LocationManager locationManager;

    /* Define the LocationListener */
    static LocationListener locationUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The listener removes itself on the first fix, so each request delivers at most one
            // update.
            locationManager.removeUpdates(locationUpdateListener);
            if (locationCallback != null) {
                locationCallback.onLocationUpdated(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

    };

    public static void getLastKnownLocation(Context context, ILocationManagerCallback callback) {
        locationCallback = callback;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // GPS's cached fix is tried first, then the best provider, which may be disabled
        // (enabledOnly is false) and so can also return null.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Criteria criteria = new Criteria();
        String locationProvider = locationManager.getBestProvider(criteria, false);

        if (location == null) {
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            location = locationManager.getLastKnownLocation(locationProvider);
        }

        // With no cached fix the callback runs at once with null. It may run a second time with a
        // real fix when the network update arrives.
        if (location == null) {
            if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationUpdateListener);
            }

            // Call the callback with a null location so the callback is fired.
            if (callback != null) {
                callback.onLocationUpdated(null);
            }
        } else if (callback != null) {
            callback.onLocationUpdated(location);
        }
    }

    public static void getCurrentLocation(Context context, ILocationManagerCallback callback) {
        locationCallback = callback;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationUpdateListener);
        }
    }

    /**
     * Returns the south-west and north-east coordinates of a location bounds in lat/lng coordinates.
     *
     * @param location the user's last known location on a map
     * @param distanceInMeters distance from the user's location to each region
     * @return a rectangular region that represents the location bounds around the current user
     */
    @Nullable
    public static LatLngBounds getLastKnownLocationBounds(Location location, double distanceInMeters) {
        LatLngBounds region = null;
        // Convert meters to lat lng
        if (location != null) {

            double centerLat = location.getLatitude();
            double centerLng = location.getLongitude();

            // TODO: Because of the distortion at the North/South Poles the difference in longitude approaches infinity
            double deltaLat = distanceInMeters / METRES_PER_DEGREE;
            // Longitude degrees shrink with cos(latitude). Example: 1000 m at 60° latitude gives
            // deltaLat ≈ 0.009 and deltaLng ≈ 0.018, since 1/cos 60° = 2.
            double deltaLng = distanceInMeters / METRES_PER_DEGREE * (1/Math.cos(Math.toRadians(location.getLatitude())));

            // Despite the names, this is the south-west corner and lowerRight is the north-east,
            // the order LatLngBounds takes. Each side spans twice the distance.
            LatLng upperLeft = new LatLng((centerLat - deltaLat), (centerLng - deltaLng));
            LatLng lowerRight = new LatLng((centerLat + deltaLat), (centerLng + deltaLng));

            region = new LatLngBounds(upperLeft, lowerRight);
        }
        return region;
    }
}

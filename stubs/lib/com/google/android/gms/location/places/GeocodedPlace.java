// Not a play-services-places class: one address android.location.Geocoder found, as the Places
// stand-in hands it out (a place, an autocomplete suggestion and a current-place candidate). Its id
// is its latitude and longitude, by which Places finds it again.
package com.google.android.gms.location.places;

import android.location.Address;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

final class GeocodedPlace implements Place, AutocompletePrediction, PlaceLikelihood {
    private final LatLng latLng;
    private final String address;
    private final String name;

    GeocodedPlace(Address found) {
        latLng = new LatLng(found.getLatitude(), found.getLongitude());
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= found.getMaxAddressLineIndex(); i++) {
            lines.add(found.getAddressLine(i));
        }
        address = TextUtils.join(", ", lines);
        name = found.getFeatureName() != null ? found.getFeatureName() : address;
    }

    @Override
    public String getId() {
        return latLng.latitude + "," + latLng.longitude;
    }

    @Override
    public String getPlaceId() {
        return getId();
    }

    @Override
    public CharSequence getName() {
        return name;
    }

    @Override
    public CharSequence getAddress() {
        return address;
    }

    @Override
    public String getDescription() {
        return address.isEmpty() ? name : address;
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public Place getPlace() {
        return this;
    }
}

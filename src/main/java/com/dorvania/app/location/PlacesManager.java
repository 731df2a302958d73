/*
 * Wraps a GoogleApiClient carrying the Places geo-data and place-detection APIs and turns their
 * buffered results into AutoCompletePlace objects. These are delivered to the single
 * IPlacesManagerCallback passed in. Connection outcomes go to onConnectionAttempted, which the
 * caller uses to decide when to start queries. Current-place, autocomplete and place-id lookups
 * are asynchronous; each copies what it needs and releases its result buffer before invoking the
 * callback. A static helper separately reverse-geocodes a coordinate with the platform Geocoder.
 */
package com.dorvania.app.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    private static final String TAG = PlacesManager.class.getSimpleName();

    private GoogleApiClient apiClient;

    private IPlacesManagerCallback callback;

    public PlacesManager(Context context, IPlacesManagerCallback callback)
    {
        this.callback = callback;

        initApiClient(context);
    }

    /**
     * Asks the Geocoder for at most one address and blocks the calling thread while it does. The
     * first address line becomes the name and the second the address, with an empty id. Returns
     * null when no address is found or when an IOException is thrown, which is only logged.
     */
    @Nullable
    public static AutoCompletePlace getAddressFromLatLng(@NonNull Context context, LatLng latLng)
    {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        AutoCompletePlace place = null;

        try
        {
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);

            if (addresses != null && addresses.size() > 0)
            {
                Address address = addresses.get(0);
                place = new AutoCompletePlace("", address.getAddressLine(0));
                place.setAddress(address.getAddressLine(1));
            }

        }
        catch (IOException e)
        {
            Log.e(TAG, "getAddressFromLatLng", e);
        }

        return place;
    }

    public void connect()
    {
        // Restores the listener that disconnect removes, so connection failures after a restart
        // still reach onConnectionAttempted.
        apiClient.registerConnectionFailedListener(this);
        apiClient.connect();
    }

    public void disconnect()
    {
        if (apiClient != null)
        {
            // Unregistering first stops connection failures after stop from reaching the callback.
            // Only a connected or connecting client is disconnected.
            apiClient.unregisterConnectionFailedListener(this);
            if (apiClient.isConnected() || apiClient.isConnecting())
            {
                apiClient.disconnect();
            }
        }
    }

    public void getCurrentPlace()
    {
        // The null filter requests likelihoods without a place filter. Entries with a null place
        // are skipped. In buffer order, the first kept place becomes currentPlace and the rest
        // become suggestions. Example: A, B, C gives current A and suggestions [B, C], while an
        // empty buffer gives null and [].
        PendingResult<PlaceLikelihoodBuffer> result = Places.PlaceDetectionApi.getCurrentPlace(apiClient, null);
        result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>()
        {
            @Override
            public void onResult(PlaceLikelihoodBuffer placeLikelihoods)
            {
                AutoCompletePlace currentPlace = null;
                List<AutoCompletePlace> suggestedPlaces = new ArrayList<>();

                for (PlaceLikelihood placeLikelihood : placeLikelihoods)
                {
                    if (placeLikelihood.getPlace() != null)
                    {
                        Place place = placeLikelihood.getPlace();
                        AutoCompletePlace autoCompletePlace = new AutoCompletePlace(place.getId(), place.getName().toString());
                        autoCompletePlace.setAddress(place.getAddress().toString());
                        autoCompletePlace.setLatLng(place.getLatLng());

                        if (currentPlace == null)
                            currentPlace = autoCompletePlace;
                        else
                            suggestedPlaces.add(autoCompletePlace);
                    }
                }

                // The buffer is released only after its data has been copied into
                // AutoCompletePlace objects, and before the callback runs.
                placeLikelihoods.release();

                callback.onGetCurrentPlace(currentPlace, suggestedPlaces);
            }
        });
    }

    public void getAutoCompleteResults(@Nullable LatLngBounds bounds, String searchString)
    {
        List<Integer> filterTypes = new ArrayList<>();

        // Null bounds are passed straight through, so the query then has no area bias.
        Places.GeoDataApi
                .getAutocompletePredictions(apiClient, searchString, bounds,
                        AutocompleteFilter.create(filterTypes))
                .setResultCallback(new ResultCallback<AutocompletePredictionBuffer>()
                {
                    @Override
                    public void onResult(AutocompletePredictionBuffer autocompletePredictions)
                    {
                        autoCompleteResults(autocompletePredictions);
                    }
                });
    }

    public void getPlaceDetails(String placeId)
    {
        Places.GeoDataApi.getPlaceById(apiClient, placeId)
                .setResultCallback(new ResultCallback<PlaceBuffer>()
                {
                    @Override
                    public void onResult(PlaceBuffer places)
                    {
                        AutoCompletePlace place = null;
                        // A failed status or an empty buffer leaves place null. onPlaceDetails is
                        // still called, so the caller always hears back.
                        if (places.getStatus().isSuccess() && places.getCount() > 0)
                        {
                            Place placeDetails = places.get(0);
                            place = new AutoCompletePlace(placeDetails.getId(), placeDetails.getName().toString());
                            place.setLatLng(placeDetails.getLatLng());
                            place.setAddress(placeDetails.getAddress().toString());
                        }

                        places.release();

                        callback.onPlaceDetails(place);
                    }
                });
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // Only onConnected reports true. Suspension and failure both report false.
        callback.onConnectionAttempted(true);
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        callback.onConnectionAttempted(false);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        callback.onConnectionAttempted(false);
    }

    private void initApiClient(Context context)
    {
        // The manager registers itself for connection callbacks and failures when the client is
        // built.
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Reports a non-null list exactly once. A null buffer or a failed status gives an empty list;
     * the failed buffer is still released. Success maps each prediction's place id and
     * description.
     */
    private void autoCompleteResults(AutocompletePredictionBuffer autocompletePredictions)
    {
        List<AutoCompletePlace> places = new ArrayList<>();

        if (autocompletePredictions != null)
        {
            if (autocompletePredictions.getStatus().isSuccess())
            {
                for (AutocompletePrediction prediction : autocompletePredictions)
                {
                    places.add(new AutoCompletePlace(prediction.getPlaceId(), prediction.getDescription()));
                }
            }

            autocompletePredictions.release();
        }

        callback.onAutoCompleteResults(places);
    }
}

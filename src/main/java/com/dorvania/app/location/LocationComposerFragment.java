package com.dorvania.app.location;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.app.toolbox.UIUtils;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows a map for users to select a location either by search, or by dropping a pin.  The fragment
 * returned a UserLocation object containig a point on the map.
 */
public class LocationComposerFragment extends Fragment implements ILocationApiManagerCallback {
    /**
     * Location.distanceBetween gives metres, so two points up to 50 m apart count as overlapping
     * and both icons are drawn together.
     */
    private static final String TAG = LocationComposerFragment.class.getSimpleName();
    /** The map will aim to focus on the current user's location */
    private static final int FOCUS_USER_LOCATION = 0;
    /** The map will aim to focus on the pin dropped on the map */
    private static final int FOCUS_PIN_LOCATION = 1;
    /** How close the current user location must be to a pin to show both */
    private static final float MAX_DISTANCE_OVERLAP = 50;
    /** The default zoom level set on the map */
    private static final int MAP_ZOOM = 17;

    /**
     * Anchors are fractions of the icon image: x .5 centres it horizontally, and y above 1 places
     * it above the point.
     */
    private static final float ICON_NEXT_TO_PIN_Y = 1.8f;
    private static final float ICON_OVER_PIN_X = .5f;
    private static final float ICON_OVER_PIN_Y = 1.1f;

    /** Google maps object */
    private GoogleMap googleMap;
    /** The fragment's parent must host this interface */
    private ILocationComposerFragment fragmentListener;
    /** Utility class to access the Google Location API */
    private LocationApiManager locationApiManager;

    /** The location(s) to put markers on the map for */
    private List<UserLocation> locations;
    /** The place select from search or added to the map */
    private AutoCompletePlace place;
    /** true if we are to track the user's movement, false if there is a pin on the map */
    private boolean trackUserLocation = true;
    /** The last known location of the user's position */
    private LatLng userLastLocation;
    /** Which location the map is currently focused on */
    private int currentFocus = FOCUS_PIN_LOCATION;
    /** Has the user zoomed to a location */
    private boolean hasZoomed = false;
    /** Whether or not this fragment is using a button specified by the publish flow */
    private boolean simpleButton = false;

    /** The current user */
    private User currentUser;

    private TextView placeText;
    private TextView addressText;

    private OnMapReadyCallback onMapReadyCallback;
    private GoogleMap.OnMapClickListener onMapClickListener;
    private GoogleMap.OnMapLongClickListener onMapLongClickListener;

    /** Subscribe to the user model */
    private Subscriber<User> userSubscriber = new BaseSubscriber<User>() {
        @Override
        public void onUpdate(Uri objectPath, User object) {
            currentUser = object;
        }
    };

    /**
     * The fragment's parent must host this interface
     */
    public interface ILocationComposerFragment {
        /**
         * Called when the user clicks "search"
         */
        void onSearchClicked();
        /**
         * Called when the user clicks "done".  Will include any selections made from the map or
         * search on this activity.
         *
         * @param currentLocation currently chosen UserLocation from the map, may be null
         * @param place the current place resolved by the map or added by the user using search, may be null
         */
        void onDoneClicked(@Nullable UserLocation currentLocation, @Nullable AutoCompletePlace place);
    }

    /**
     * Returns a new instance of the fragment.
     */
    public static LocationComposerFragment newInstance(ArrayList<UserLocation> currentPosition, String elementType) {
        LocationComposerFragment fragment = new LocationComposerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("locations", currentPosition);
        args.putString("element-type", elementType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_composer, container, false);

        setupViews(view);

        initListeners();

        final Bundle args = getArguments();
        // Missing arguments become an empty list, so later code can index it after checking the
        // size.
        locations = args.getParcelableArrayList("locations");
        if (locations == null) {
            locations = new ArrayList<>();
        }

        String elementType = args.getString("element-type");

        // Only this element type lets taps drop pins. Other types hide both toolbars and leave the
        // close button as the way out, reporting no selection.
        if ("simpleLocationButton".equals(elementType)) {
            simpleButton = true;
        } else {
            View bottomLay = view.findViewById(R.id.lay_bottom);
            bottomLay.setVisibility(View.GONE);

            View topLay = view.findViewById(R.id.lay_top_toolbar);
            topLay.setVisibility(View.GONE);

            View closeButton = view.findViewById(R.id.close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // User backed out of the flow
                    fragmentListener.onDoneClicked(null, null);
                }
            });
        }

        // Load the map fragment
        FragmentManager fragmentManager = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
                ? getFragmentManager() : getChildFragmentManager();
        MapFragment mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.map_fragment_container);

        if (mapFragment == null) {
            mapFragment = getMapFragment();
            fragmentManager.beginTransaction().add(R.id.map_fragment_container, mapFragment).commit();
        } else {
            mapFragment.getMapAsync(onMapReadyCallback);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener. The cast failure is rethrown naming the
        // required interface.
        try {
            fragmentListener = (ILocationComposerFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + ILocationComposerFragment.class.getName());
        }

        // Set up the Location API
        locationApiManager = new LocationApiManager(activity, this);
        // Connection is started in onStart and dropped in onStop. Updates run only between onResume
        // and onPause, and only once connected.
    }

    @Override
    public void onResume() {
        super.onResume();

        if (locationApiManager != null && locationApiManager.isConnected()) {
            locationApiManager.startLocationUpdates();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Model.users().getUser("me", userSubscriber);

        if (locationApiManager != null) {
            locationApiManager.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Model.unsubscribe(userSubscriber);

        if (locationApiManager != null) {
            locationApiManager.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (locationApiManager != null) {
            locationApiManager.stopLocationUpdates();
        }
    }

    /**
     * Adds a map pin at the requested location and animates to that point.
     *
     * @param point a point on the map
     */
    public void addMapMarker(LatLng point) {

        // currentUser arrives through the subscription started in onStart. Until the first update,
        // taps drop no pin.
        if (currentUser != null) {
            UserLocation userLocation = new UserLocation(point, currentUser.getId(), new Date());
            addMapMarker(userLocation);

            animateTo(point);

            Activity activity = getActivity();
            if (activity != null) {
                // The looked-up place replaces the shown name and address only when the lookup
                // returns one; otherwise the old text stays.
                AutoCompletePlace place = PlacesManager.getAddressFromLatLng(activity, point);

                setPlaceText(place);
            }
        }
    }

    /**
     * Checks if a point to overlap the current user's position
     *
     * @param pos a point on the map
     * @return true if overlap
     */
    public boolean pointOverlapsUserPosition(LatLng pos) {
        boolean overlap = false;
        if (userLastLocation != null) {

            float[] results = new float[1];
            Location.distanceBetween(pos.latitude, pos.longitude, userLastLocation.latitude, userLastLocation.longitude, results);
            overlap = results[0] <= MAX_DISTANCE_OVERLAP;
        }
        return overlap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. An OK result restarts location updates; cancelling
        // leaves them off.
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    locationApiManager.startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    break;
            }
        }
    }

    //region ILocationApiManagerCallback

    @Override
    public void onConnectionAttempted(boolean result) {
        if (result) {
            Location location = locationApiManager.getLastLocation();
            if (location != null) {
                LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
                userLastLocation = pos;

                // Only follow the user while no pin has been placed.
                if (trackUserLocation) {
                    animateTo(pos);
                }
            }
        }
    }

    @Override
    public void onLocationSettingsChecked(boolean result) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes are dropped until the camera has moved once. The current zoom is kept so a user's
        // own zoom is not reset to MAP_ZOOM.
        if (location != null && hasZoomed) {
            LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
            userLastLocation = pos;
            if (trackUserLocation) {
                float zoom = googleMap.getCameraPosition().zoom;
                animateTo(pos, zoom);
            }
        }
    }
    //endregion

    //region private methods

    private void setupViews(View view) {
        placeText = (TextView) view.findViewById(R.id.place_text);
        addressText = (TextView) view.findViewById(R.id.address_text);

        View toggleBtn = view.findViewById(R.id.toggle_focus);
        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFocusButtonClicked();
            }
        });

        View bottomToolbar = view.findViewById(R.id.lay_bottom_toolbar);
        bottomToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentListener.onSearchClicked();
            }
        });

        View doneButton = view.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneClicked();
            }
        });

        View cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentListener.onDoneClicked(null, null);
            }
        });
    }

    private void initListeners() {
        onMapReadyCallback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMapIsReady(googleMap);
            }
        };

        onMapClickListener = new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                onMapClicked(latLng);
            }
        };

        onMapLongClickListener = new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                onMapClicked(latLng);
            }
        };
    }

    private void doneClicked() {
        // Null is passed when nothing was chosen. place may also be null if no lookup succeeded.
        UserLocation mapLocation = null;
        if (locations.size() > 0) {
            mapLocation = locations.get(0);
        }
        fragmentListener.onDoneClicked(mapLocation, place);
    }

    /**
     * Adds markers on the map for each location in the locations list
     *
     */
    private void addAllMapMarkers() {
        if (locations != null) {
            Activity activity = getActivity();
            if (activity != null) {
                for (UserLocation userLocation : locations) {
                    addMapMarker(userLocation);
                }
                // The camera centres and an address is shown only for exactly one location. For
                // none it stays where it is.
                if (locations.size() == 1) {
                    LatLng latLng = locations.get(0).getLatLng();
                    if (latLng != null) {
                        animateTo(latLng);
                        AutoCompletePlace place = PlacesManager.getAddressFromLatLng(activity, latLng);
                        setPlaceText(place);
                    }
                }
            }
        }
    }

    /**
     * Adds a single map marker to the map
     *
     * @param userLocation a location to be added to the map
     */
    private void addMapMarker(@NonNull UserLocation userLocation) {
        if (googleMap != null) {
            LatLng point = userLocation.getLatLng();

            if (point != null) {
                // Clearing first keeps at most one location and one pin on the map; doneClicked
                // returns element 0 as the chosen point.
                locations.clear();
                googleMap.clear();
                locations.add(userLocation);
                // Any added pin ends tracking, so later location fixes move the stored position
                // but no longer the camera.
                trackUserLocation = false; // Stop tracking user location
                MarkerOptions markerOptions = new MarkerOptions().position(point);
                googleMap.addMarker(markerOptions);

                // Check to see if the current user's position overlaps this point.
                // If it does, add a placeholder image for the current user's icon
                if (pointOverlapsUserPosition(userLocation.getLatLng())) {
                    markerOptions = new MarkerOptions().position(point);
                    markerOptions.anchor(ICON_OVER_PIN_X, ICON_NEXT_TO_PIN_Y);
                    UIUtils.setMapMarkerPlaceholder(markerOptions);
                    Marker marker = googleMap.addMarker(markerOptions);

                    // Load the current user's profile image if available
                    if (currentUser != null) {
                        ImageLoader.loadUserProfileImageIntoMarker(getActivity(), currentUser, marker, googleMap);
                    }
                }
            }
        }
    }

    /**
     * Creates a map fragment and requests the map asynchronously
     *
     * @return the newly created MapFragment
     */
    private MapFragment getMapFragment() {
        MapFragment mapFragment = MapFragment.newInstance();
        mapFragment.getMapAsync(onMapReadyCallback);
        return mapFragment;
    }

    /**
     * Animates the camera to the first location in the Locations list, if there is one.
     *
     */
    private void zoomToPin() {
        // A null LatLng on the first location is ignored by animateTo.
        if (locations != null && locations.size() != 0) {
            LatLng latLng = locations.get(0).getLatLng();
            animateTo(latLng);
        }
    }

    private void animateTo(LatLng latLng) {
        animateTo(latLng, MAP_ZOOM);
    }

    private void animateTo(LatLng latLng, float zoom) {
        // Animate the camera to the requested point
        if (latLng != null) {
            CameraPosition position = CameraPosition.builder().bearing(0).target(latLng)
                    .zoom(zoom).build();

            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(position);

            if (googleMap != null) {
                googleMap.animateCamera(cameraUpdate);
            }

            // With the simple button, camera moves add no icon; pins come only from addMapMarker.
            if (!simpleButton && googleMap != null) {
                // Add a placeholder on the map if available
                MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                markerOptions.anchor(ICON_OVER_PIN_X, ICON_OVER_PIN_Y);
                UIUtils.setMapMarkerPlaceholder(markerOptions);

                // Clearing the map removes every earlier marker, including a dropped pin, before
                // the placeholder is added. In this mode the map shows only this icon.
                googleMap.clear();
                Marker marker = googleMap.addMarker(markerOptions);

                // Load the current user's profile image if available
                if (currentUser != null) {
                    ImageLoader.loadUserProfileImageIntoMarker(getActivity(), currentUser, marker, googleMap);
                }
            }
        }
    }

    private void setPlaceText(AutoCompletePlace place) {
        if (place != null) {
            this.place = place;
            placeText.setText(place.getName());
            addressText.setText(place.getAddress());
        }
    }

    private void toggleFocusButtonClicked() {
        // Focus starts on the pin, so the first tap goes to the user's position. With no known
        // location the camera stays put but the focus still flips.
        currentFocus = (currentFocus == FOCUS_PIN_LOCATION) ? FOCUS_USER_LOCATION : FOCUS_PIN_LOCATION;
        if (currentFocus == FOCUS_PIN_LOCATION) {
            zoomToPin();
        } else {
            // go to current location
            LocationManagerWrapper.getLastKnownLocation(getActivity(), new ILocationManagerCallback() {
                @Override
                public void onLocationUpdated(@Nullable Location location) {
                    if (location != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        animateTo(latLng);
                    }
                }
            });
        }
    }

    /**
     * Allow pins to fall from anywhere on the map
     *
     * @param latLng the latLng if the new map being dropped
     */
    private void onMapClicked(LatLng latLng) {
        // Taps and long presses both drop a pin, but only with the simple location button.
        if (simpleButton) {
            addMapMarker(latLng);
        }
    }

    /**
     * Sets up basic map requirements like location listeners when the map is loaded
     *
     * @param map a reference to the google map object
     */
    private void onMapIsReady(GoogleMap map) {
        if (map != null) {

            // googleMap must be set before addAllMapMarkers, because addMapMarker does nothing
            // while it is null.
            googleMap = map;
            addAllMapMarkers();

            // The map's my-location layer needs location permission to be granted already, or the
            // call throws a SecurityException.
            googleMap.setMyLocationEnabled(true);

            googleMap.setOnMapClickListener(onMapClickListener);
            googleMap.setOnMapLongClickListener(onMapLongClickListener);
            zoomToPin();
            // This listener fires on any camera move, including the animations started above.
            // Until then onLocationChanged ignores fixes. Because it is set only after googleMap
            // is assigned, googleMap is non-null whenever hasZoomed is true.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    hasZoomed = true;
                }
            });
        }
    }

    //endregion
}

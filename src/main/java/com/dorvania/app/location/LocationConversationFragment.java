/*
 * Shows a map for one location element of a conversation, in one of two modes picked by the
 * "element-type" argument. In check-in mode it lists the users checked in and offers a button that
 * adds or removes the current user's check-in. In the other mode it posts the device's last known
 * location and draws one marker per located user. Both modes fetch interactions into one shared
 * subscriber that dispatches by mode, and matching remote events or finished writes trigger a
 * refetch. The map arrives asynchronously, so a camera move requested before it is ready is parked
 * in a field and replayed in the map callback.
 */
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvania.app.BaseActivity;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.analytics.AnalyticsUtils;
import com.dorvania.app.notifications.EventHandler;
import com.dorvania.app.notifications.EventManager;
import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.framework.utils.FormattingUtils;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Interaction;
import com.dorvania.model.LocalEvent;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.State;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presents a map fragment with users checked in to a location
 */
public class LocationConversationFragment extends Fragment {

    private static final String TAG = LocationConversationFragment.class.getSimpleName();
    /**
     * Zoom used by every single-point camera move in animateTo; the padding below is in dp and
     * converted to pixels in animateToAllPoints.
     */
    private static final int MAP_ZOOM = 17;
    private static final int ALL_MAP_POINTS_PADDING = 50;
    /**
     * Values swapped by the focus button; since focus starts on the pin, the first click moves to
     * the device's own location.
     */
    private static final int FOCUS_USER_LOCATION = 0;
    private static final int FOCUS_PIN_LOCATION = 1;

    /**
     * The host activity must implement this; onAttach enforces it with a cast.
     */
    public interface OnConversationMapListener {
        void onMapClose();
    }

    /**
     * Ids of checked-in users, rebuilt from scratch on every check-in fetch and read by iAmIn and
     * the user list.
     */
    private final List<String> currentUsers = new ArrayList<>();
    /**
     * Pins drawn in location mode; emptied before each redraw and on stop, and searched linearly
     * by user id or marker id.
     */
    private final List<PinOnMap> mapMarkers = new ArrayList<>();
    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

    private OnConversationMapListener fragmentListener;

    private View errorIndicator;
    private TextView inButton;
    private TextView placeText;
    private TextView addressText;
    private RecyclerView userScroll;
    private ProgressBar progressBar;
    /**
     * Read from the arguments; only used by the map callback, which centers on it when it holds
     * exactly one entry.
     */
    List<UserLocation> locations;

    private String buttonType;
    private String conversationId;
    private String yublId;
    private String buttonId;

    /**
     * Pin made by animateTo with addMarker true; share and focus read its marker position. It is
     * never put in mapMarkers.
     */
    private PinOnMap pinLocation;
    private int currentFocus = FOCUS_PIN_LOCATION;

    private UserLocationAdapter userLocationAdapter = new UserLocationAdapter();
    GoogleMap googleMap;
    /**
     * Target requested while googleMap was still null, replayed once the map is ready.
     */
    LatLng animateTargetLater;

    /**
     * Shared by both fetch paths; the mode check decides whether the list is read as check-ins or
     * as located interactions.
     */
    private BaseSubscriber<List<Interaction>> interactionsSubscriber =
            new BaseSubscriber<List<Interaction>>() {
                @Override
                public void onUpdate(Uri uri, List<Interaction> interactions) {
                    if (isSimpleLocationButton()) {
                        parseCheckins(interactions);
                    } else {
                        parseLocations(interactions);
                    }
                }
            };

    /**
     * Registered in onResume and removed in onPause, so remote events only cause refetches while
     * resumed; local events are never consumed.
     */
    private final EventHandler eventHandler = new EventHandler() {
        @Override
        public boolean handleEvent(RemoteEvent event) {
            return handleActivityEvent(event);
        }

        @Override
        public boolean handleEvent(LocalEvent event) {
            return false;
        }
    };

    /**
     * Passed to addCheckin and removeCheckin, so a finished write refetches the check-in list; an
     * error shows the error view instead.
     */
    private Subscriber<State> checkinSubscriber = new CallbackSubscriber<State>() {
        @Override
        public void onUpdate(Uri uri, State state) {
            getCheckIns();
        }

        @Override
        public void onError(Uri uri, Throwable e) {
            super.onError(uri, e);
            showErrorIndicator();
        }
    };

    /**
     * Passed to addLocation and removeLocation, so a finished write refetches all locations.
     */
    private Subscriber<State> locationSubscriber = new CallbackSubscriber<State>() {
        @Override
        public void onUpdate(Uri uri, State state) {
            getLocations();
        }
    };

    private OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap map) {
            if (map != null) {
                googleMap = map;
                // The my-location layer is drawn but its built-in button is hidden; the focus
                // toggle moves to the device location instead.
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                // Tapping a marker's info window goes to removeLocation, which only acts on the
                // current user's own pin.
                map.setOnInfoWindowClickListener(marker -> removeLocation(marker));
                // A parked target wins over the argument list and is replayed with addMarker true,
                // then cleared so it runs once.
                if (animateTargetLater != null) {
                    animateTo(animateTargetLater, true);
                    animateTargetLater = null;
                } else if (locations != null && locations.size() == 1) {
                    animateTo(locations.get(0).getLatLng(), true);
                }
                googleMap = map;
            }
        }
    };

    /**
     * Argument keys here must match the ones readArguments reads.
     */
    public static LocationConversationFragment newInstance(String conversationId, String yublId,
                                                           String id,
                                                           ArrayList<UserLocation> userLocations,
                                                           String elementType) {
        LocationConversationFragment map = new LocationConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("conversation-id", conversationId);
        bundle.putString("yubl-id", yublId);
        bundle.putString("element-id", id);
        bundle.putParcelableArrayList("locations", userLocations);
        bundle.putString("element-type", elementType);
        map.setArguments(bundle);
        return map;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_location_conversation, container, false);

        userScroll = (RecyclerView) fragment.findViewById(R.id.user_scroller);
        errorIndicator = fragment.findViewById(R.id.error);
        inButton = (TextView) fragment.findViewById(R.id.count_me_in);
        placeText = (TextView) fragment.findViewById(R.id.place_text);
        addressText = (TextView) fragment.findViewById(R.id.address_text);
        progressBar = (ProgressBar) fragment.findViewById(R.id.progress_bar);
        View shareButton = fragment.findViewById(R.id.button_share);
        shareButton.setOnClickListener(view -> sharePinLocation());

        View focusButton = fragment.findViewById(R.id.toggle_focus);
        focusButton.setOnClickListener(view -> toggleFocusButtonClicked());

        // Must run before the mode check below, because buttonType stays null until the arguments
        // are read.
        readArguments();

        // Check-in mode shows a horizontal user strip and the in/out button; the other mode hides
        // both sections and shows the progress bar until animateToAllPoints hides it.
        if (isSimpleLocationButton()) {
            RecyclerView.LayoutManager layoutManager =
                    new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            userScroll.setLayoutManager(layoutManager);

            inButton.setOnClickListener(view -> inButtonClicked());
        } else {
            ViewGroup layPlace = (ViewGroup) fragment.findViewById(R.id.lay_place);
            layPlace.setVisibility(View.GONE);
            ViewGroup layUsers = (ViewGroup) fragment.findViewById(R.id.lay_users);
            layUsers.setVisibility(View.GONE);
            inButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        View close = fragment.findViewById(R.id.close_button);
        close.setOnClickListener(view -> closeMap());

        return fragment;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The map is requested on every start; onMapReadyCallback stores it when it arrives.
        setupMap();

        // Check-in mode fetches at once; location mode first posts the device location, and
        // locationSubscriber fetches all locations after that write.
        if (isSimpleLocationButton()) {
            getCheckIns();
        } else {
            addLocation();
        }
    }

    @Override
    public void onStop() {
        // Stops interaction updates while stopped and removes the tracked pins. onStart fetches
        // again.
        Model.unsubscribe(interactionsSubscriber);
        // Markers can only exist once the map is ready; an IllegalArgumentException from removing
        // one is logged and the list is still cleared below.
        if (googleMap != null) {
            try {
                removeMarkers();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        mapMarkers.clear();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        // The handler is only registered when the host is a BaseActivity; onPause removes it under
        // the same check.
        if (activity instanceof BaseActivity) {
            EventManager eventManager = ((BaseActivity) activity).events();
            eventManager.putHandler(eventHandler);
        }
    }

    @Override
    public void onPause() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            EventManager eventManager = ((BaseActivity) activity).events();
            eventManager.removeHandler(eventHandler);
        }
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is rethrown with a message naming the interface the host must
            // implement.
            fragmentListener = (OnConversationMapListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement "
                    + OnConversationMapListener.class.getName());
        }
    }

    private void closeMap() {
        if (fragmentListener != null) {
            fragmentListener.onMapClose();
        }
    }

    /**
     * Expects the Bundle set by newInstance; a missing key leaves its field null, and a null
     * element type selects location mode.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        conversationId = bundle.getString("conversation-id");
        yublId = bundle.getString("yubl-id");
        buttonId = bundle.getString("element-id");
        locations = bundle.getParcelableArrayList("locations");
        buttonType = bundle.getString("element-type");
    }

    private void setupMap() {
        FragmentManager fragmentManager;
        // Up to KitKat the map fragment is looked up in this fragment's own manager, on later
        // versions in the child manager.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            fragmentManager = getFragmentManager();
        } else {
            fragmentManager = getChildFragmentManager();
        }
        MapFragment mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.map_fragment);
        mapFragment.getMapAsync(onMapReadyCallback);

    }

    /**
     * Only events carrying this fragment's element id trigger a refetch for the current mode and
     * count as handled; a null element id is ignored.
     */
    private boolean handleActivityEvent(RemoteEvent event) {
        boolean handled = false;
        String eventElementId = event.getElementId();
        if (eventElementId != null && eventElementId.equals(buttonId)) {
            if (isSimpleLocationButton()) {
                getCheckIns();
            } else {
                getLocations();
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Does nothing without a pin. Otherwise it records the export and opens a geo URI using the
     * coordinates as both point and query, e.g. 51.5 and -0.12 give "geo:51.5,-0.12?q=51.5,-0.12".
     */
    private void sharePinLocation() {
        if (pinLocation != null) {
            recordInteraction(conversationId, yublId, buttonId, "Pinpoint", "Export");

            LatLng position = pinLocation.defaultMarker.getPosition();
            String latLong = position.latitude + "," + position.longitude;
            String uri = "geo:" + latLong + "?q=" + latLong;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent);
        }
    }

    /**
     * Returns quietly on a null target or a detached fragment, and parks the target when the map
     * isn't ready. Otherwise it animates north-up at zoom 17 and fills the place and address texts
     * from a reverse lookup.
     */
    final void animateTo(LatLng newLocation, boolean addMarker) {
        if (newLocation == null) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (googleMap == null) {
            animateTargetLater = newLocation;
            return;
        }
        CameraPosition pos = CameraPosition.builder()
                .bearing(0)
                .target(newLocation)
                .zoom(MAP_ZOOM)
                .build();

        CameraUpdate update = CameraUpdateFactory.newCameraPosition(pos);
        googleMap.animateCamera(update);

        AutoCompletePlace place =
                PlacesManager.getAddressFromLatLng(activity, newLocation);
        // A null lookup result leaves the previous place and address text shown.
        if (place != null) {
            placeText.setText(place.getName());
            addressText.setText(place.getAddress());
        }

        if (addMarker) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(newLocation);

            // The pin has no user id or date, so userUpdated and removeLocation, which search
            // mapMarkers, never match it.
            pinLocation = new PinOnMap(new UserLocation(newLocation, null, null));
            pinLocation.defaultMarker = googleMap.addMarker(markerOptions);
        }
    }

    /**
     * Hides the progress bar, then frames the result. With no pins it falls back to the last known
     * location without a marker; otherwise it fits bounds covering every pin, so two pins give a
     * box with each at a corner.
     */
    private void animateToAllPoints() {
        progressBar.setVisibility(View.GONE);
        if (mapMarkers.isEmpty()) {
            LocationManagerWrapper.getLastKnownLocation(getActivity(), (Location myLocation) -> {
                if (myLocation != null) {
                    LatLng tapMapLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    animateTo(tapMapLocation, false);
                }
            });
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (PinOnMap pin : mapMarkers) {
                builder.include(pin.userLocation.getLatLng());
            }
            LatLngBounds bounds = builder.build();
            int padding = YublUtils.dpToPx(getActivity(), ALL_MAP_POINTS_PADDING);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.animateCamera(cu);
        }
    }

    /**
     * Chooses remove or add from the current membership; checkinSubscriber then refetches, which
     * updates the button text and list.
     */
    private void inButtonClicked() {
        boolean iAmIn = iAmIn();
        if (iAmIn) {
            Model.interactions().simpleLocation().removeCheckin(buttonId, checkinSubscriber);
            recordInteraction(conversationId, yublId, buttonId, "Pinpoint", "Unselect");
        } else {
            Model.interactions().simpleLocation().addCheckin(buttonId, checkinSubscriber);
            recordInteraction(conversationId, yublId, buttonId, "Pinpoint", "Select");
        }
    }

    /**
     * Returns false when no user is signed in, so the button offers check-in.
     */
    private boolean iAmIn() {
        String meId = Model.account().getCurrentUserId();
        return meId != null && currentUsers.contains(meId);
    }

    /**
     * Flips the focus before acting, so the branch taken follows the new value. Going to the pin
     * moves the camera without adding a marker; going to the user waits for the last known
     * location and skips the move if there is none.
     */
    private void toggleFocusButtonClicked() {
        currentFocus = (currentFocus == FOCUS_PIN_LOCATION)
                ? FOCUS_USER_LOCATION
                : FOCUS_PIN_LOCATION;

        if (currentFocus == FOCUS_PIN_LOCATION) {
            if (pinLocation != null) {
                animateTo(pinLocation.defaultMarker.getPosition(), false);
            }
        } else {
            LocationManagerWrapper.getLastKnownLocation(getActivity(), (Location myLocation) -> {
                if (myLocation != null) {
                    LatLng tapMapLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    animateTo(tapMapLocation, false);
                }
            });
        }
    }

    /**
     * Fills the adapter at once with users built from ids alone, then fetches each full user and
     * swaps it in as it arrives.
     */
    private void initUserListView() {
        Activity activity = getActivity();
        if (activity != null) {
            userScroll.setAdapter(userLocationAdapter);

            final List<User> users = new ArrayList<>(currentUsers.size());
            for (String userId : currentUsers) {
                User user = new User(userId);
                users.add(user);
            }
            activity.runOnUiThread(() -> {
                userLocationAdapter.setUsers(users, false);
                // Loaded data hides the error view that an earlier failed check-in may have shown.
                if (userScroll.getVisibility() != View.VISIBLE) {
                    errorIndicator.setVisibility(View.GONE);
                    userScroll.setVisibility(View.VISIBLE);
                }

                // One fetch per id, so a duplicated id is fetched twice.
                for (String userId : currentUsers) {
                    Model.users().getUser(userId, new CallbackSubscriber<User>() {
                        @Override
                        public void onUpdate(Uri uri, User data) {
                            updateUserInAdapter(data);
                        }
                    });
                }
            });
        }
    }

    /**
     * Subscriber callbacks may arrive off the UI thread, so the adapter change is posted to it;
     * nothing happens once detached.
     */
    private void updateUserInAdapter(User user) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> userLocationAdapter.updateUser(user));
        }
    }

    private void showErrorIndicator() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                errorIndicator.setVisibility(View.VISIBLE);
                userScroll.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Results go to interactionsSubscriber, which routes them to parseCheckins in this mode.
     */
    private void getCheckIns() {
        Model.interactions().simpleLocation().getInteractions(buttonId, interactionsSubscriber);
    }

    private void getLocations() {
        Model.interactions().complexLocation().getInteractions(buttonId, interactionsSubscriber);
    }

    /**
     * Rebuilds currentUsers on the UI thread with one id per interaction in the given order,
     * duplicates included, before refreshing the button and list.
     */
    private void parseCheckins(List<Interaction> interactions) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                currentUsers.clear();
                for (Interaction interaction : interactions) {
                    currentUsers.add(interaction.getUser().getId());
                }
                initInButtonAndUserList();
            });
        }
    }

    private void initInButtonAndUserList() {
        // getString needs an attached fragment, so nothing is updated once it is detached.
        if (isAdded()) {
            inButton.setVisibility(View.VISIBLE);
            if (iAmIn()) {
                inButton.setText(getString(R.string.count_me_out));
            } else {
                inButton.setText(getString(R.string.count_me_in));
            }
            initUserListView();
        }
    }

    /**
     * Only takes markers off the map; callers clear mapMarkers afterwards.
     */
    private void removeMarkers() {
        int totalMarkers = mapMarkers.size();
        for (int i = 0; i < totalMarkers; i++) {
            mapMarkers.get(i).defaultMarker.remove();
        }
    }

    /**
     * Redraws everything: removes old markers, adds a pin for each interaction that has a
     * location, skips those without, then frames all pins.
     */
    private void parseLocations(List<Interaction> interactions) {
        Activity activity = getActivity();
        if (activity != null) {
            pinLocation = null;

            if (googleMap != null) {
                try {
                    removeMarkers();
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }

            mapMarkers.clear();
            pinLocation = null;
            for (Interaction interaction : interactions) {
                String id = interaction.getUser().getId();
                Date updateTime = interaction.getUpdateAt();
                Interaction.Location location = interaction.getLocation();
                if (location != null) {
                    LatLng coordinates = new LatLng(location.getLatitude(), location.getLongitude());
                    UserLocation userLocation = new UserLocation(coordinates, id, updateTime);
                    addMapMarker(userLocation);
                }
            }
            animateToAllPoints();
        }
    }

    /**
     * With no map yet the pin is dropped, not queued, and a null LatLng is skipped too.
     */
    private void addMapMarker(UserLocation userLocation) {
        if (userLocation != null && googleMap != null) {
            LatLng latLng = userLocation.getLatLng();
            if (latLng != null) {
                PinOnMap pin = new PinOnMap(userLocation);
                addPinOnMap(pin);
            }
        }
    }

    /**
     * The marker is stored on the pin so removeMarkers and removeLocation can reach it, and the
     * user fetch later decorates it through userUpdated.
     */
    private void addPinOnMap(PinOnMap pin) {
        MarkerOptions options = new MarkerOptions()
                .position(pin.userLocation.getLatLng());
        pin.defaultMarker = googleMap.addMarker(options);
        mapMarkers.add(pin);

        String userId = pin.userLocation.getUserId();
        if (userId != null) {
            Model.users().getUser(userId, new CallbackSubscriber<User>() {
                @Override
                public void onUpdate(Uri uri, User data) {
                    userUpdated(data);
                }
            });
        }
    }

    /**
     * Decorates the first pin whose user id matches with the profile image. The current user's pin
     * gets the remove prompt as title; others get the username and a snippet with the time since
     * the location was updated.
     */
    private void userUpdated(User user) {
        Activity activity = getActivity();
        if (activity != null) {
            String userId = user.getId();
            String meId = Model.account().getCurrentUserId();
            // Without a signed-in user or a user id no pin is decorated.
            if (userId != null && meId != null) {
                PinOnMap userPin = null;
                for (PinOnMap anchor : mapMarkers) {
                    if (userId.equals(anchor.userLocation.getUserId())) {
                        userPin = anchor;
                        break;
                    }
                }
                if (userPin != null && userPin.defaultMarker != null) {
                    Marker marker = userPin.defaultMarker;
                    ImageLoader.loadUserProfileImageIntoMarker(activity, user, marker, googleMap);
                    if (meId.equals(userId)) {
                        marker.setTitle(getString(R.string.remove_me));
                    } else {
                        marker.setTitle(user.getUsername());
                        String timeDiff = FormattingUtils.shortTimeDiff(getResources(), userPin.userLocation.getDate());
                        marker.setSnippet(getString(R.string.user_interact_time, timeDiff));
                    }
                }
            }
        }
    }

    /**
     * Posts latitude and longitude as properties for this element from the last known location;
     * nothing is posted if none is known.
     */
    private void addLocation() {
        LocationManagerWrapper.getLastKnownLocation(getActivity(), (Location myLocation) -> {
            if (myLocation != null) {
                State data = new State(new HashMap<String, Property>());
                Map<String, Property> properties = data.properties();
                PropertyUtils.setOrUpdate(properties, "latitude", myLocation.getLatitude());
                PropertyUtils.setOrUpdate(properties, "longitude", myLocation.getLongitude());
                Model.interactions().complexLocation().addLocation(buttonId, data, locationSubscriber);
            }
        });
    }

    /**
     * Finds the pin whose marker id matches the tapped marker. Only the current user's own pin
     * leads to a delete, which names no coordinates and removes this user's location for the
     * element.
     */
    final void removeLocation(Marker marker) {
        PinOnMap userPin = null;
        for (PinOnMap anchor : mapMarkers) {
            String markerId = anchor.defaultMarker.getId();
            if (marker.getId().equals(markerId)) {
                userPin = anchor;
                break;
            }
        }

        if (userPin != null && Model.account().isCurrentUser(userPin.userLocation.getUserId())) {
            recordInteraction(conversationId, yublId, buttonId, "Whereabouts", "Delete");
            Model.interactions().complexLocation().removeLocation(buttonId, locationSubscriber);
        }
    }

    /**
     * Any element type other than this exact string, null included, selects location mode.
     */
    private boolean isSimpleLocationButton() {
        return "simpleLocationButton".equals(buttonType);
    }

    /**
     * Tags the analytics event with a feed type derived from the conversation id; the element id
     * is reported as the option id.
     */
    private void recordInteraction(@NonNull String conversationId,
                                   @NonNull String yublId,
                                   @NonNull String optionId,
                                   @NonNull String interactionType,
                                   @NonNull String action) {
        String feedType = AnalyticsUtils.getFeedType(conversationId);
        analytics.interactionPosted(interactionType,
                action,
                feedType,
                optionId,
                yublId);
    }
}

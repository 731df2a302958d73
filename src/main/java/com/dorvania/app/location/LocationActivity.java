/*
 * Hosts the location-picking screen. onCreate reads the intent extras and adds either a
 * LocationComposerFragment (composing) or a LocationConversationFragment to the main container on
 * the back stack. After a restore it only re-fetches the composer. Each onStart builds a fresh
 * LocationApiManager, connects and checks location settings. A passed settings check, or a
 * resolved settings or Play services dialog, may open a PlacesFragment in a second container, and
 * a failed connection triggers the Play services check. Every exit goes through closeWithResult,
 * which returns RESULT_OK only when a user location is supplied.
 */
package com.dorvania.app.location;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.dorvania.app.BaseActivity;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.app.toolbox.ToastManager;
import com.dorvania.yubl.R;

import java.util.ArrayList;

/**
 * The LocationActivity contains the fragments used to select locations.
 *
 * The primary fragments used in the LocationActivity are the LocationComposerFragment and the
 * LocationConversationFragment.
 * There is an additional PlacesFragment that is active when the user taps the search button.
 */
public class LocationActivity extends BaseActivity implements PlacesFragment.PlacesListener,
                LocationComposerFragment.ILocationComposerFragment,
                LocationConversationFragment.OnConversationMapListener {

    /**
     * Keys shared with callers: the input extras are read in onCreate and the result extras are
     * written in closeWithResult. EXTRA_ELEMENT_ID is read in both and echoed back in the result.
     */
    public static final String EXTRA_CONVERSATION_ID = "conversation-id";
    public static final String EXTRA_YUBL_ID = "yubl-id";
    public static final String EXTRA_ELEMENT_ID = "element-id";
    public static final String EXTRA_ELEMENT_TYPE = "element-type";
    public static final String EXTRA_IS_COMPOSING = "composing";
    public static final String EXTRA_LOCATIONS = "locations";
    public static final String EXTRA_USER_LOCATION = "user-location";
    public static final String EXTRA_LOCATION_NAME = "location-name";
    public static final String EXTRA_LOCATION_ADDRESS = "location-address";

    private static final String TAG = LocationActivity.class.getSimpleName();
    /**
     * Request code for the Play services error dialog, matched in onActivityResult. It differs
     * from LocationApiManager.REQUEST_CHECK_SETTINGS, which is 1.
     */
    private static final int REQUEST_INSTALL_SERVICES = 13;

    private FragmentManager fragmentManager;
    private ArrayList<UserLocation> locations;
    /**
     * Set only in composing mode. In the conversation flow it stays null, so place selections and
     * settings results are not forwarded there.
     */
    private LocationComposerFragment locationFragment;
    /**
     * Created in each onStart and released and nulled in onStop, so the activity holds at most one
     * manager at a time.
     */
    private LocationApiManager locationApiManager;
    /**
     * Element type from the intent. It is passed to whichever fragment is created and compared
     * with "simpleLocationButton" in loadSearchFragment.
     */
    private String buttonType;

    public LocationActivity() {
        super();
        fragmentManager = getFragmentManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        Intent intent = getIntent();
        String conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID);
        String yublId = intent.getStringExtra(EXTRA_YUBL_ID);
        String elementId = intent.getStringExtra(EXTRA_ELEMENT_ID);
        boolean isComposing = intent.getBooleanExtra(EXTRA_IS_COMPOSING, false);
        // Null when the caller sends no list; loadSearchFragment treats null the same as an empty
        // list.
        locations = intent.getParcelableArrayListExtra(EXTRA_LOCATIONS);
        buttonType = intent.getStringExtra(EXTRA_ELEMENT_TYPE);

        // After recreation the framework restores the fragments itself, so adding them again would
        // stack a duplicate. Only the composer reference is re-read from the container.
        if (savedInstanceState != null) {
            if (isComposing) {
                locationFragment = (LocationComposerFragment) fragmentManager.findFragmentById(R.id.fragment_container);
            }
        } else if (isComposing) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            locationFragment = LocationComposerFragment.newInstance(locations, buttonType);
            // The base fragment takes back stack entry one, so onBackPressed pops only the entries
            // above it.
            transaction.add(R.id.fragment_container, locationFragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            LocationConversationFragment fragment =
                    LocationConversationFragment.newInstance(conversationId, yublId, elementId, locations, buttonType);
            transaction.add(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: with the base fragment and an open PlacesFragment the count is 2, so back
        // removes the search. With only the base the count is 1, and the activity finishes with no
        // result set.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate();
        } else {
            closeWithResult(null, null);
        }
    }

    @Override
    public void onPlaceSelected(AutoCompletePlace place) {
        // Remove the PlacesFragment
        if (fragmentManager.getBackStackEntryCount() > 1) {
            // The count guard keeps the base fragment from being popped when no search fragment is
            // open.
            fragmentManager.popBackStackImmediate();
        }
        // Pass the PlaceSelection back up to the LocationComposerFragment.
        if (locationFragment != null && place != null) {
            // Only the composer receives the marker at the chosen place's coordinates.
            LatLng target = place.getLatLng();
            locationFragment.addMapMarker(target);
        }
    }

    /**
     * Checks the availability of play services, showing an error dialog if the problem can be
     * resolved by the user, or closing the activity otherwise.
     */
    public void checkPlayServices() {
        // Reached when LocationApiManager reports a failed or suspended connection.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                // The dialog's outcome returns to onActivityResult with REQUEST_INSTALL_SERVICES.
                googleApiAvailability.showErrorDialogFragment(this, status,
                        REQUEST_INSTALL_SERVICES);
            } else {
                // When the user cannot resolve the problem, the activity finishes with no result
                // set.
                ToastManager.raiseToast(R.string.location_services_error);
                finish();
            }
        }
    }

    @Override
    public void onMapClose() {
        // The map was closed without a choice, so the activity finishes with no location returned.
        closeWithResult(null, null);
    }

    @Override
    public void onDoneClicked(UserLocation userLocation, AutoCompletePlace place) {
        closeWithResult(userLocation, place);
    }

    @Override
    public void onSearchClicked() {
        // The search goes into its own container and onto the back stack, so back or a place
        // selection pops it and leaves the base fragment.
        FragmentTransaction placesTransaction = fragmentManager.beginTransaction();
        placesTransaction.add(R.id.search_fragment_container, new PlacesFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new manager each time pairs with the disconnect in onStop. The connection outcome and
        // the settings outcome both arrive later through iLocationApiManagerCallback.
        locationApiManager = new LocationApiManager(this, iLocationApiManagerCallback);
        locationApiManager.connect();
        locationApiManager.checkLocationSettings();
    }

    @Override
    protected void onStop() {
        // The manager is released whether or not it finished connecting; the next onStart builds a
        // new one.
        if (locationApiManager != null) {
            locationApiManager.disconnect();
            locationApiManager = null;
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings dialog result is also handed to the composer fragment. With no composer,
        // request code 1 matches neither branch and is ignored.
        if (requestCode == LocationApiManager.REQUEST_CHECK_SETTINGS && locationFragment != null) {
            locationFragment.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                // Location settings were resolved.
                loadSearchFragment();
            }
        } else if (requestCode == REQUEST_INSTALL_SERVICES) {
            // If Play services are now available the search may open. Otherwise the Play Store
            // install screen is launched and this activity finishes.
            if (resultCode == RESULT_OK) {
                loadSearchFragment();
            } else {
                // Launch the Google Play Store
                Intent intent = IntentUtils.newInstallPlayServicesIntent(this);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * A failed connection leads to the Play services check, location fixes are ignored, and only a
     * passed settings check may open the search. A false settings result is ignored.
     */
    private ILocationApiManagerCallback iLocationApiManagerCallback = new ILocationApiManagerCallback() {
        @Override
        public void onConnectionAttempted(boolean success) {
            if (!success) {
                checkPlayServices();
            }
        }

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onLocationSettingsChecked(boolean success) {
            if (success) {
                loadSearchFragment();
            }
        }
    };

    /** Only load the Search Container if it is needed.
     * If the user already searched and the Locations list contains items, we do not need to load
     * the Search UI.
     * */
    private void loadSearchFragment() {
        // Example: buttonType "simpleLocationButton", locations null, and an empty search
        // container adds a PlacesFragment. Any list entry, any other type, or an existing search
        // fragment means nothing is added, so repeated calls do not stack searches.
        if ("simpleLocationButton".equals(buttonType)
                && (locations == null || locations.isEmpty())
                && fragmentManager.findFragmentById(R.id.search_fragment_container) == null) {
            FragmentTransaction placesTransaction = fragmentManager.beginTransaction();
            placesTransaction.add(R.id.search_fragment_container, new PlacesFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void closeWithResult(UserLocation userLocation, AutoCompletePlace place) {
        // RESULT_OK with the extras is set only when userLocation is non-null. Otherwise finish
        // leaves the default canceled result. The name and address are added only with a place,
        // and the element ID only when the caller sent one.
        Intent returnIntent = new Intent();
        if (userLocation != null) {
            returnIntent.putExtra(EXTRA_USER_LOCATION, userLocation);
            if (place != null) {
                returnIntent.putExtra(EXTRA_LOCATION_NAME, place.getName());
                returnIntent.putExtra(EXTRA_LOCATION_ADDRESS, place.getAddress());
            }
            // Return the Element ID.
            Intent callingIntent = getIntent();
            if (callingIntent.hasExtra(EXTRA_ELEMENT_ID)) {
                returnIntent.putExtra(EXTRA_ELEMENT_ID, callingIntent.getStringExtra(EXTRA_ELEMENT_ID));
            }
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    }
}

/*
 * Shows a place picker: a search box that drives autocomplete queries, and a list that starts with
 * the device's current place and nearby suggestions. The fragment creates a PlacesManager in
 * onCreateView, connects it in onStart and disconnects it in onStop. A successful connection
 * starts a current-place lookup, which is retried on a delay while no place comes back. Text of
 * two or more characters requests predictions biased around the last known location, and clearing
 * the text goes back to the current-place lookup. Tapping a row fetches that place's details,
 * which reach the host activity through PlacesListener after the soft keyboard is hidden.
 */
package com.dorvania.app.location;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLngBounds;
import com.dorvania.yubl.R;

import java.util.List;

public class PlacesFragment extends Fragment implements TextWatcher, AdapterView.OnItemClickListener, IPlacesManagerCallback
{
    private static final String TAG = PlacesFragment.class.getSimpleName();

    /**
     * With 10 retries 500 ms apart, a current place that never resolves is requested at most
     * eleven times, with about five seconds of delays after the first request.
     */
    private static final int RETRY_LOCATION_COUNT = 10;
    private static final int RETRY_LOCATION_DELAY = 500; // ms
    private static final int MIN_SEARCH_CHARS = 2;
    /**
     * Distance given to getLastKnownLocationBounds to build the area that biases autocomplete
     * predictions.
     */
    private static final int METRES_BOUNDS = 1000;

    private PlacesListener fragmentListener;

    private PlacesManager placesManager;

    private ProgressBar progressBar;
    private ListView resultsList;
    private ViewGroup emptyView;

    private LocationSearchAdapter searchAdapter;

    /**
     * Counts delayed retries for the lookup in progress. It is reset to 0 whenever a lookup starts
     * from a connection or from cleared search text.
     */
    private int retryCurrentPlace;

    /**
     * Bound to the looper of the thread that constructs the fragment, which runs the delayed retry
     * Runnables.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_places, container, false);

        // Built here, before onStart, so onStart and onStop have a manager to connect and
        // disconnect. Their null checks cover a fragment whose view was never created.
        placesManager = new PlacesManager(getActivity(), this);

        resultsList = (ListView) view.findViewById(R.id.places_list);
        emptyView = (ViewGroup) view.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        EditText searchEdit = (EditText) view.findViewById(R.id.search_edit);
        // The fragment is its own text watcher, so every edit reaches onTextChanged.
        searchEdit.addTextChangedListener(this);

        searchAdapter = new LocationSearchAdapter(getActivity());
        resultsList.setAdapter(searchAdapter);
        resultsList.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (placesManager != null)
            placesManager.connect();
    }

    @Override
    public void onStop()
    {
        if (placesManager != null)
            placesManager.disconnect();

        super.onStop();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // The host activity must implement PlacesListener. A failed cast is rethrown with a
            // message naming the activity and the interface.
            fragmentListener = (PlacesListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement " + PlacesListener.class.getName());
        }
    }

    @Override
    public void onConnectionAttempted(boolean success)
    {
        // Only a successful connection starts a lookup. Suspension or failure (false) leaves the
        // list as it is.
        if (success)
        {
            retryCurrentPlace = 0;
            progressBar.setVisibility(View.VISIBLE);
            placesManager.getCurrentPlace();
        }
    }

    @Override
    public void onGetCurrentPlace(AutoCompletePlace currentPlace, List<AutoCompletePlace> suggestedPlaces)
    {
        // Results can arrive after the fragment is removed. They are dropped then, so views and
        // getString are not touched without an activity.
        if (isAdded() && !isDetached())
        {
            if (currentPlace != null)
            {
                progressBar.setVisibility(View.GONE);

                // The current place is shown under the localized current-location label, with its
                // real name moved to the address line. It keeps its id, so tapping it still
                // fetches its details.
                AutoCompletePlace autoCompletePlace = new AutoCompletePlace(currentPlace.getId(), getString(R.string.location_current_location));
                autoCompletePlace.setAddress(currentPlace.getName());
                searchAdapter.setCurrentLocation(autoCompletePlace);
            }
            else if (retryCurrentPlace < RETRY_LOCATION_COUNT)
            {
                // A null place schedules another getCurrentPlace after RETRY_LOCATION_DELAY, and
                // the progress bar stays visible. Example: at retryCurrentPlace 9, a null result
                // raises it to 10 and posts one more request. The next null result falls to the
                // else branch and hides the bar.
                retryCurrentPlace++;
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        placesManager.getCurrentPlace();
                    }
                }, RETRY_LOCATION_DELAY);
            }
            else
            {
                progressBar.setVisibility(View.GONE);
            }

            // PlacesManager puts the first place in currentPlace and only the rest in
            // suggestedPlaces. So whenever currentPlace is null this list is empty, and retries
            // add nothing here.
            searchAdapter.addAll(suggestedPlaces);
        }
    }

    @Override
    public void onAutoCompleteResults(List<AutoCompletePlace> autoCompletePlaces)
    {
        if (isAdded())
        {
            progressBar.setVisibility(View.GONE);

            // An empty prediction list swaps the results list for the empty view.
            if (autoCompletePlaces.size() > 0)
            {
                resultsList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                searchAdapter.addAll(autoCompletePlaces);
            }
            else
            {
                resultsList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPlaceDetails(AutoCompletePlace place)
    {
        if (isAdded())
        {
            Activity activity = getActivity();
            if (activity != null)
            {
                // The keyboard is hidden through the focused view's window token. If nothing is
                // focused, that step is skipped.
                View focused = activity.getCurrentFocus();
                if (focused != null)
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
            }

            if (fragmentListener != null)
                fragmentListener.onPlaceSelected(place);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
        // Example: typing "ab" searches at the second character. Deleting back to "a" sends
        // nothing and leaves the earlier results showing. Deleting to "" restores the list, shows
        // progress and restarts the current-place lookup with a fresh retry count.
        if (charSequence.length() >= MIN_SEARCH_CHARS)
        {
            getSearchResults(charSequence.toString());
        }
        else if (charSequence.length() == 0)
        {
            retryCurrentPlace = 0;
            resultsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            placesManager.getCurrentPlace();
        }
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Rows are cast to AutoCompletePlace and only the id is sent. The selection completes
        // later, in onPlaceDetails.
        AutoCompletePlace place = (AutoCompletePlace) adapterView.getItemAtPosition(position);
        if (place != null)
            placesManager.getPlaceDetails(place.getId());
    }

    private void getSearchResults(final String searchString)
    {
        // The search string is captured as final, so the location callback queries with this
        // keystroke's text. Without a location, the query goes out with no bounds.
        LocationManagerWrapper.getLastKnownLocation(getActivity(), new ILocationManagerCallback()
        {
            @Override
            public void onLocationUpdated(@Nullable Location location)
            {
                progressBar.setVisibility(View.VISIBLE);

                if (location == null)
                {
                    placesManager.getAutoCompleteResults(null, searchString);
                }
                else
                {
                    LatLngBounds bounds = LocationManagerWrapper.getLastKnownLocationBounds(location, METRES_BOUNDS);
                    placesManager.getAutoCompleteResults(bounds, searchString);
                }
            }
        });
    }

    /**
     * Implemented by the host activity. It receives the detailed place, or null when PlacesManager
     * found no details.
     */
    public interface PlacesListener
    {
        void onPlaceSelected(AutoCompletePlace place);
    }
}

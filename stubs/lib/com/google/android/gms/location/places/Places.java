// Stand-in for com.google.android.gms.location.places.Places (play-services-places, not served by
// any registry): the two Api entries a GoogleApiClient is built with, whose clients connect at once
// without Google Play services, and the GeoDataApi / PlaceDetectionApi entry points, which hand on
// to the platform's android.location.Geocoder: autocomplete looks the text up by name, the current
// place is the addresses at the last known location, and details are found by the id this
// stand-in gave the place. Answers come on the main thread; where nothing is found the answer is
// empty with a failure status.
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Places {

    private static final Api.AbstractClientBuilder<PlacesClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<PlacesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlacesClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener listener) {
                    return new PlacesClient(looper, callbacks);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API =
            new Api<>("Places.GEO_DATA_API", CLIENT_BUILDER, new Api.ClientKey<PlacesClient>());

    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API =
            new Api<>("Places.PLACE_DETECTION_API", CLIENT_BUILDER, new Api.ClientKey<PlacesClient>());

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
                final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
            return lookUp(client, geocoder -> {
                // The bounds only favour places inside them: when none is there, any place counts.
                List<Address> found = bounds == null ? null : geocoder.getFromLocationName(query, MOST_PLACES,
                        bounds.southwest.latitude, bounds.southwest.longitude,
                        bounds.northeast.latitude, bounds.northeast.longitude);
                return found == null || found.isEmpty() ? geocoder.getFromLocationName(query, MOST_PLACES)
                        : found;
            }, AutocompletePredictionBuffer::new);
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
            return lookUp(client, geocoder -> {
                List<Address> found = new ArrayList<>();
                for (String id : placeIds) {
                    Address given = GIVEN.get(id);
                    if (given != null) {
                        found.add(given);
                    }
                }
                return found;
            }, PlaceBuffer::new);
        }
    };

    public static final PlaceDetectionApi PlaceDetectionApi = new PlaceDetectionApi() {
        @Override
        public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(final GoogleApiClient client,
                PlaceFilter filter) {
            return lookUp(client, geocoder -> {
                LocationManager locations =
                        (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
                // The passive provider's last location is the newest any provider has had.
                Location here = locations.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                return here == null ? Collections.<Address>emptyList()
                        : geocoder.getFromLocation(here.getLatitude(), here.getLongitude(), MOST_PLACES);
            }, PlaceLikelihoodBuffer::new);
        }
    };

    private static final int MOST_PLACES = 10;

    /** Every address handed out, by the id it was given, so details can be asked for by that id. */
    private static final Map<String, Address> GIVEN = new ConcurrentHashMap<>();

    /** The geocoder's calls wait on the network, so they are made on a thread of their own. */
    private static final ExecutorService GEOCODING = Executors.newSingleThreadExecutor(work -> {
        Thread thread = new Thread(work, "Places stand-in geocoding");
        thread.setDaemon(true);
        return thread;
    });

    private Places() {
    }

    private interface Search {
        List<Address> run(Geocoder geocoder) throws IOException;
    }

    private interface Answer<R> {
        R of(List<GeocodedPlace> found, Status status);
    }

    /**
     * Runs a search on the geocoding thread. Its answer holds the places found, or is empty with a
     * failure status that tells why: nothing found, or the geocoder or the location could not be
     * had.
     */
    private static <R extends Result> PendingResult<R> lookUp(GoogleApiClient client, final Search search,
            final Answer<R> answer) {
        final Geocoder geocoder = new Geocoder(client.getContext());
        return new LaterResult<>(() -> {
            List<GeocodedPlace> places = new ArrayList<>();
            try {
                // The geocoder answers null or an empty list when it has no match.
                List<Address> found = search.run(geocoder);
                for (Address address : found == null ? Collections.<Address>emptyList() : found) {
                    GeocodedPlace place = new GeocodedPlace(address);
                    GIVEN.put(place.getId(), address);
                    places.add(place);
                }
            } catch (IOException | SecurityException e) {
                return answer.of(places, new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
            }
            return answer.of(places, places.isEmpty()
                    ? new Status(CommonStatusCodes.ERROR, "No place found") : Status.RESULT_SUCCESS);
        });
    }

    /**
     * The answer of a search on the geocoding thread; a callback set on it is run on the main
     * thread once the answer is there, unless the result was canceled first.
     */
    private static final class LaterResult<R extends Result> extends PendingResult<R> {
        private final FutureTask<R> answer;
        private volatile boolean canceled;

        LaterResult(Callable<R> search) {
            answer = new FutureTask<>(search);
            GEOCODING.execute(answer);
        }

        @Override
        public R await() {
            return await(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        }

        @Override
        public R await(long time, TimeUnit unit) {
            try {
                return answer.get(time, unit);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                throw new IllegalStateException("No answer from the geocoder", e);
            }
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            // The search was queued first, so this waits no longer than the search itself.
            GEOCODING.execute(() -> {
                R result = await();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!canceled) {
                        callback.onResult(result);
                    }
                });
            });
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }

    /**
     * The client the GoogleApiClient holds for each Places Api: it needs neither Google Play
     * services nor an account, and reports itself bound and then connected, on the
     * GoogleApiClient's looper, as soon as it is asked.
     */
    private static final class PlacesClient implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private volatile boolean connected;

        PlacesClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        // The GoogleApiClient connects in two steps: every client reports its service binding, then
        // it asks each one for its remote service and waits for onConnected.
        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            handler.post(() -> callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS));
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            handler.post(() -> {
                connected = true;
                connectionCallbacks.onConnected(null);
            });
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return null;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}

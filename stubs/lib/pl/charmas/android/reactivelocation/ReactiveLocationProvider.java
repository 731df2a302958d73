// Stand-in for pl.charmas.android.reactivelocation.ReactiveLocationProvider (android-reactive-location,
// not served by any registry): on subscription reads the newest last known location of the enabled
// providers from android.location.LocationManager, emits it if there is one, and completes.
// Without a location permission the SecurityException arrives through onError.
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import rx.Observable;

public class ReactiveLocationProvider {
    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context;
    }

    public Observable<Location> getLastKnownLocation() {
        return Observable.defer(() -> {
            LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest != null ? Observable.just(newest) : Observable.<Location>empty();
        });
    }
}

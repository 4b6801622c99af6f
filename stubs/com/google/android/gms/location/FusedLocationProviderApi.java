// Stand-in for Google Play services' FusedLocationProviderApi: hands on to Android's LocationManager
// (the GPS provider, at the request's interval) and passes each fix on the main thread to the listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    // What removeLocationUpdates must undo for each listener
    private final Map<LocationListener, Runnable> removals = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        removeLocationUpdates(client, listener);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, forward, Looper.getMainLooper());
        removals.put(listener, new Runnable() {
            @Override
            public void run() {
                manager.removeUpdates(forward);
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Runnable removal = removals.remove(listener);
        if (removal != null)
            removal.run();
    }
}

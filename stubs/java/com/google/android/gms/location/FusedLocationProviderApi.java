// Stand-in for Play services' FusedLocationProviderApi (com.google.android.gms.location): the served
// Play services build needs androidx and the Play services app. Asks Android's LocationManager (GPS
// provider) for fixes on the main thread and hands each one on to the app's listener. Written from the
// app's calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        listeners.put(listener, forwarder);
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, request.smallestDisplacement, forwarder, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = listeners.remove(listener);
        if (forwarder != null) {
            locationManager(client).removeUpdates(forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}

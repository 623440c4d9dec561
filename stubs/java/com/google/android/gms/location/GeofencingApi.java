// Stand-in for Play services' GeofencingApi (com.google.android.gms.location): the served Play services
// build needs androidx and the Play services app. Keeps the fences it is given, takes fixes from
// Android's LocationManager (GPS provider) while it has any, and on each fix fires a fence's
// PendingIntent with an enter or exit transition when the fix's distance to the centre crosses the
// radius (the request's initial trigger also reports a device already inside). Expired fences and
// fences whose PendingIntent was cancelled are dropped. Written from the app's calls.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GeofencingApi {
    private final List<WatchedFence> fences = new ArrayList<>();
    private Context context;
    private final android.location.LocationListener locationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            checkFences(location);
        }
    };

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        context = client.getContext();
        for (Geofence geofence : request.geofences) {
            removeFences(Collections.singletonList(geofence.getRequestId()), null);
            fences.add(new WatchedFence((CircularGeofence) geofence, pendingIntent, request.initialTrigger));
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Fixes come only from the GPS provider, with no minimum time or distance, as long as any
        // fence is kept; Play services watches geofences through its fused location provider
        // instead.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, locationListener, Looper.getMainLooper());
        Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastLocation != null) {
            checkFences(lastLocation);
        }
        // The status is always success (0), whatever was asked; Play services can answer with an
        // error code instead, such as when an app adds more than its limit of 100 fences.
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        removeFences(requestIds, null);
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        removeFences(null, pendingIntent);
        return new PendingResult<>(new Status(0));
    }

    private void removeFences(List<String> requestIds, PendingIntent pendingIntent) {
        for (WatchedFence watched : new ArrayList<>(fences)) {
            if ((requestIds != null && requestIds.contains(watched.fence.requestId)) || watched.pendingIntent.equals(pendingIntent)) {
                fences.remove(watched);
            }
        }
        if (fences.isEmpty() && context != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    private void checkFences(Location location) {
        long now = SystemClock.elapsedRealtime();
        float[] distance = new float[1];
        List<String> dropped = new ArrayList<>();
        for (WatchedFence watched : new ArrayList<>(fences)) {
            if (watched.fence.expiresAt <= now) {
                dropped.add(watched.fence.requestId);
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), watched.fence.latitude, watched.fence.longitude, distance);
            boolean inside = distance[0] <= watched.fence.radius;
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            boolean crossed = watched.inside == null ? (watched.initialTrigger & transition) != 0 : watched.inside != inside;
            watched.inside = inside;
            if (crossed && (watched.fence.transitionTypes & transition) != 0) {
                try {
                    // The intent carries only the transition and request id that this stub's
                    // GeofencingEvent reads back; a Play services geofencing event also carries
                    // the triggering location.
                    watched.pendingIntent.send(context, 0, GeofencingEvent.toIntent(transition, watched.fence));
                } catch (PendingIntent.CanceledException e) {
                    dropped.add(watched.fence.requestId);
                }
            }
        }
        if (!dropped.isEmpty()) {
            removeFences(dropped, null);
        }
    }

    private static final class WatchedFence {
        final CircularGeofence fence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        Boolean inside;

        WatchedFence(CircularGeofence fence, PendingIntent pendingIntent, int initialTrigger) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }
}

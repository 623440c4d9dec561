/*
 * Sends a geofence removal to Play services' GeofencingApi and routes its outcome to a
 * RemoveGeofencesListener, with at most one request in flight. removeByIds and removeByIntent each
 * claim the slot through begin, record which form was used, and register this object as the result
 * callback. onResult then frees the slot and reports success by ids or by intent, depending on
 * what was recorded. An exception thrown while sending frees the slot at once and is reported as
 * an error, not rethrown.
 */
package com.lanraren.mapping;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import java.util.List;

/**
 * Removes geofences with Play services, by ids or by the intent they fire, one request at a time,
 * and reports the result to the listener. A request made while another is in flight throws
 * UnsupportedOperationException.
 */
public class RemoveGeofencesCallback implements ResultCallback<Status> {
    private final RemoveGeofencesListener listener;
    /**
     * Set by begin and cleared by onResult or by a failed send; onResult and the catch blocks are
     * the only places that clear it.
     */
    private boolean inFlight;
    private List<String> pendingIds;
    private PendingIntent pendingIntent;

    public RemoveGeofencesCallback(RemoveGeofencesListener listener) {
        this.listener = listener;
    }

    public void removeByIds(GoogleApiClient googleApiClient, List<String> geofenceIds) {
        begin();
        // Only one of pendingIds and pendingIntent is non-null. onResult picks the success
        // callback by testing pendingIds for null.
        pendingIds = geofenceIds;
        pendingIntent = null;
        try {
            LocationServices.GeofencingApi.removeGeofences(googleApiClient, geofenceIds).setResultCallback(this);
        } catch (SecurityException e) {
            // Freeing the slot here matters: without it, every later request would throw in begin
            // after one failed send.
            inFlight = false;
            listener.onRemoveError("Location permission is not granted.");
        } catch (RuntimeException e) {
            inFlight = false;
            listener.onRemoveError("The geofence request could not be sent: " + e.getMessage());
        }
    }

    public void removeByIntent(GoogleApiClient googleApiClient, PendingIntent intent) {
        begin();
        pendingIds = null;
        pendingIntent = intent;
        try {
            LocationServices.GeofencingApi.removeGeofences(googleApiClient, intent).setResultCallback(this);
        } catch (SecurityException e) {
            inFlight = false;
            listener.onRemoveError("Location permission is not granted.");
        } catch (RuntimeException e) {
            inFlight = false;
            listener.onRemoveError("The geofence request could not be sent: " + e.getMessage());
        }
    }

    private void begin() {
        // The check runs before any field is touched, so a rejected call leaves the recorded
        // request of the one in flight intact.
        if (inFlight) throw new UnsupportedOperationException("A geofence removal request is already in progress");
        inFlight = true;
    }

    @Override
    public void onResult(Status status) {
        // The slot is freed before the listener runs, so a listener may start the next removal
        // from within its callback.
        inFlight = false;
        if (!status.isSuccess()) {
            listener.onRemoveError(AddGeofencesCallback.describe(status.getStatusCode()));
        } else if (pendingIds != null) {
            listener.onRemovedByIds(pendingIds);
        } else {
            listener.onRemovedByIntent(pendingIntent);
        }
    }
}

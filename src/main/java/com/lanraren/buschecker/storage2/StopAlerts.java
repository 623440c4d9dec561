package com.lanraren.buschecker.storage2;

import android.app.PendingIntent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.providers.TransitDataProvider;
import com.lanraren.common.R;
import com.lanraren.mapping.AddGeofencesCallback;
import com.lanraren.mapping.AddGeofencesListener;
import com.lanraren.mapping.GeofenceEntry;
import com.lanraren.mapping.RemoveGeofencesCallback;
import com.lanraren.mapping.RemoveGeofencesListener;
import com.lanraren.mapping.StopAlertCache;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton that keeps the local geofence store in step with Google Play Services geofences and
 * reports results to listeners.
 */
public class StopAlerts implements RemoveGeofencesListener, AddGeofencesListener {

    // Logcat tag
    private static final String TAG = StopAlerts.class.getSimpleName();
    private static StopAlerts instance = null;

    ArrayList<StopAlertListener> listeners = new ArrayList<StopAlertListener>();

    GoogleApiClient googleApiClient = null;

    // Persistent storage for geofences
    StopAlertCache geofenceStore = new StopAlertCache(MyApplication.instance, MyApplication.instance.getPackageName());

    // Fences awaiting confirmation, keyed by request ID, so that on success they can be added to the store.
    HashMap<String, GeofenceEntry> pendingFences = new HashMap<String, GeofenceEntry>();
    AddGeofencesCallback geofenceAdder = new AddGeofencesCallback(this);
    RemoveGeofencesCallback geofenceRemover = new RemoveGeofencesCallback(this);

    /**
     * Constructor - private for Singleton as hidden below.
     */
    private StopAlerts() {}

    /**
     * Singleton access hook.
     * @return The one and only  instance of StopAlerts.
     */
    public void setApiClient(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    public static StopAlerts getInstance() {
        if (instance == null) {
            instance = new StopAlerts();
        }
        return instance;
    }

    public boolean hasAlert(TransitStop stop) {

        // Generate unique ID for the stop.
        String alertId = buildAlertId(stop.primaryCode);

        return geofenceStore.hasAlert(alertId);
    }

    /**
     * Removes all registered geofences if the list of local geofences is empty.
     * @param googleApiClient the google API client to use.
     */
    public void removeAllIfEmpty(GoogleApiClient googleApiClient) {
        // Only when nothing is stored locally are all Google geofences removed, clearing any left
        // registered.
        if (geofenceStore.size() < 1) {
            removeAllGeofences(googleApiClient);
        }
    }

    /**
     * add a stop alert.
     * @param googleApiClient the GoogleApiClient to use.
     * @param stop the TransitStop to create and add a new alert for.
     */
    public void addAlert(GoogleApiClient googleApiClient, TransitStop stop) {

        // Nothing happens unless the client is connected and the stop has a primary code.
        if (googleApiClient.isConnected() && stop != null && !TextUtils.isEmpty(stop.primaryCode)) {

            // Generate unique ID for the stop.
            String alertId = buildAlertId(stop.primaryCode);

            // An alert already in the local store is not added again.
            if (!geofenceStore.hasAlert(alertId)) {
                addGeofence(googleApiClient, createAlert(stop));
            } else {
                if (DebugFlags.enabled) {
                    Log.w(TAG, "Not adding stop alert as already exists. StopID was: " + stop.primaryCode);
                }
            }
        }
    }

    /**
     * Removes a requested stop alert.
     * @param googleApiClient the GoogleApiClient to use.
     * @param stop the TransitStop representing the alert to remove.
     */
    public void removeAlert(GoogleApiClient googleApiClient, TransitStop stop) {

        if (googleApiClient.isConnected() && stop != null && !TextUtils.isEmpty(stop.primaryCode)) {

            // Generate unique ID for the stop.
            String alertId = buildAlertId(stop.primaryCode);

            if (geofenceStore.hasAlert(alertId)) {
                removeGeofences(googleApiClient, new String[]{alertId});
            } else {
                if (DebugFlags.enabled) {
                    Log.w(TAG, "Not removing stop alert as does not exist. StopID was: " + stop.primaryCode);
                }
            }
        }
    }

    public String getStoredAlertFor(String geoFenceId) {
        GeofenceEntry retval = geofenceStore.getAlert(geoFenceId);
        // Throws NullPointerException when no alert with that ID is stored.
        return retval.getRegionName();
    }

    /**
     * Removes all existing GeoFences from both the geofence store and with Google.
     */
    public void removeAllGeofences(GoogleApiClient googleApiClient) {
        if (googleApiClient.isConnected()) {

            // The local store is cleared once the removal request has been accepted.
            try {
                geofenceRemover.removeByIntent(googleApiClient, AddGeofencesCallback.getPendingIntent());
                clearStore();
            } catch (UnsupportedOperationException ex) {
                notifyRemoveFailed(MyApplication.instance.getString(R.string.remove_geofences_result_failure_concurrency));
            }
        }
    }

    /**
     * Remove all stored alerts.
     */
    public void clearStore() {
        geofenceStore.clearAlerts();
    }

    /**
     * Remove the specified alerts from local storage
     * @param listOfGeoFenceIDs the list of alerts to remove.
     */
    public void removeFromStore(String[] listOfGeoFenceIDs) {
        if (listOfGeoFenceIDs != null) {
            for (String fenceId : listOfGeoFenceIDs) {
                if (DebugFlags.enabled) {
                    Log.i(TAG, "Removing geoFence from local store with ID " + fenceId);
                }
                geofenceStore.removeAlert(fenceId);
            }
        }
    }

    /**
     * The list of stored alerts.
     */
    public ArrayList<GeofenceEntry> getStoredAlerts() {
        return this.geofenceStore.getAlerts();
    }

    /**
     * Adds a geo-fence.
     * @param googleApiClient the api client associated with the geofence adding request.
     * @param newEntry the new fence to create.
     */
    void addGeofence(GoogleApiClient googleApiClient, GeofenceEntry newEntry) {

        // Entries go into the store only in onAddSuccess, after Google confirms the add.
        if (!geofenceStore.hasAlert(newEntry.getRequestId())) {
            pendingFences.put(newEntry.getRequestId(), newEntry);
            try {
                // UnsupportedOperationException is treated as another request still running, per
                // the concurrency failure message.
                geofenceAdder.addGeofences(googleApiClient, wrapInList(newEntry.toGeofence()));
            } catch (UnsupportedOperationException ex) {
                if (pendingFences.containsValue(newEntry)) {
                    pendingFences.remove(newEntry.getRequestId());
                }
                notifyAddFailed(MyApplication.instance.getString(R.string.add_geofences_result_failure_concurrency));
            }
        } else {
            if (DebugFlags.enabled) {
                Log.w(TAG, "Not adding geofence as already exists. ID was: " + newEntry.getRequestId());
            }
        }
    }

    /**
     * Requests removal of the supplied list of geo-fence id's.
     * @param googleApiClient the api client associated with the geofence removal request.
     * @param listOfGeoFenceIDs the Google defined IDs of geofences to remove
     */
    void removeGeofences(GoogleApiClient googleApiClient, String[] listOfGeoFenceIDs) {
        try {
            ArrayList<String> fenceIds = new ArrayList<String>();
            // A null array throws NullPointerException here, which is not caught.
            Collections.addAll(fenceIds, listOfGeoFenceIDs);
            geofenceRemover.removeByIds(googleApiClient, fenceIds);
        } catch (UnsupportedOperationException ex) {
            notifyRemoveFailed(MyApplication.instance.getString(R.string.remove_geofences_result_failure_concurrency));
        }
    }

    /**
     * Called when the geofences are successfully loaded into the Google Play Services.
     * Moves the matching pending fences into the local store.
     * @param geoFenceIds the list of Ids of geofences that were loaded.
     */
    @Override
    public void onAddSuccess(String[] geoFenceIds) {
        for (String newFenceId : geoFenceIds) {
            GeofenceEntry entry = pendingFences.get(newFenceId);
            // IDs with no pending entry are skipped.
            if (entry != null) {
                geofenceStore.addAlert(entry);
                pendingFences.remove(newFenceId);
            }
        }
        notifyAdded(); // Inform callers
    }

    /**
     * Remove the specified geofences from the internal store of active geofences.
     * @param geoFenceIDs list of google Geofence IDs to remove from local storage.
     */
    @Override
    public void onRemovedByIds(List<String> geoFenceIDs) {
        for (String fenceID : geoFenceIDs) {
            geofenceStore.removeAlert(fenceID);
        }
        notifyRemoved(); // Inform callers
    }

    /**
     * Response to the removal of all fences by IntentReference.
     * @param removedPendingIntent the pendingIntent used to remove all fences.
     */
    @Override
    public void onRemovedByIntent(PendingIntent removedPendingIntent) {
        // The local store was already cleared when the removal was requested.
        notifyRemoved(); // Inform callers
    }

    /**
     * Passthrough on failure to add.
     * @param errorMessage the error message
     */
    @Override
    public void onAddFailure(String[] geoFenceIds, String errorMessage) {
        notifyAddFailed(errorMessage);
    }

    /**
     * Passthrough on failure to remove.
     * @param errorMessage the error message
     */
    @Override
    public void onRemoveError(String errorMessage) {
        notifyRemoveFailed(errorMessage);
    }

    /**
     * Connects a new Google API client and, once connected, removes the geofences with the given IDs
     * and disconnects again.
     * @param listOfGeoFenceIDs the list of IDs to remove
     */
    public void removeFromGoogle(final String[] listOfGeoFenceIDs) {

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(MyApplication.instance.getContext())
                .addApi(LocationServices.API);

        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (DebugFlags.enabled) {
                    Log.e(TAG, "Failed to connect to Google API Client to remove Geofence");
                }
            }
        });

        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {

                // Uses the field, which is set below before connect is called.
                removeGeofences(StopAlerts.this.googleApiClient, listOfGeoFenceIDs);

                // Disconnects right after the removal request is sent, without waiting for its
                // result.
                googleApiClient.disconnect();
            }

            @Override
            public void onConnectionSuspended(int i) {
            }
        });

        // Replaces any earlier client held in the field.
        googleApiClient = builder.build();
        googleApiClient.connect();
    }

    void notifyAddFailed(String reason) {
        for (StopAlertListener stopAlertListener : listeners) stopAlertListener.onAddFailed(reason);
    }

    void notifyRemoveFailed(String reason) {
        for (StopAlertListener stopAlertListener : listeners) stopAlertListener.onRemoveFailed(reason);
    }

    void notifyRemoved() {
        for (StopAlertListener stopAlertListener : listeners) stopAlertListener.onAlertsRemoved();
    }

    void notifyAdded() {
        for (StopAlertListener stopAlertListener : listeners) stopAlertListener.onAlertsAdded();
    }

    /**
     * Add the supplied listener to the list of listeners that are called back when alerts are added or removed and if they fail to do so.
     * @param listener the listener to add.
     */
    public void addListener(StopAlertListener listener) {
        // Adding the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove the supplied listener.
     * @param listener the listener to remove.
     */
    public void removeListener(StopAlertListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Build a new GeofenceEntry for the supplied Transit stop.
     * @param stop the stop to use to build the GeofenceEntry
     * @return the GeoFenceEntry built from the stop.
     */
    GeofenceEntry createAlert(TransitStop stop) {

        // The radius preference is a string; a non-numeric value throws NumberFormatException.
        // Default is 450.
        float radius = Float.valueOf(MyApplication.instance.getPreferences().getString("stop_alert_distance", "450"));

        return new GeofenceEntry(
                // Generate unique ID for the stop.
                buildAlertId(stop.primaryCode),
                stop.getNicknameOrName(),
                stop.lat,
                stop.lng,
                radius, // set in preferences
                5400000L, // expiration duration
                3 // transition types to monitor
        );
    }

    String buildAlertId(String stopCode) {
        return TransitDataProvider.getProviderCode(MyApplication.instance)+"_"+ stopCode;
    }

    ArrayList<Geofence> wrapInList(Geofence listItem) {
        ArrayList<Geofence> list = new ArrayList<Geofence>();
        list.add(listItem);
        return list;
    }
}

/*
 * Sends a Play services request to add geofences and turns the resulting status into a call to
 * AddGeofencesListener. addGeofences records the fences' request ids in pendingIds. onResult hands
 * those ids to the listener and clears the field. A send that throws reports failure at once. All
 * fences share the one broadcast PendingIntent from getPendingIntent, whose transitions
 * GeofenceTransitionReceiver handles.
 */
package com.lanraren.mapping;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.lanraren.buschecker.MyApplication;

import java.util.List;

/**
 * Adds geofences with Play services, one request at a time, and reports the result to the
 * listener. A request made while another is in flight throws UnsupportedOperationException.
 */
public class AddGeofencesCallback implements ResultCallback<Status> {
    /** The broadcast action of the intent that geofence transitions are sent with. */
    public static final String ACTION_GEOFENCE_TRANSITION = "com.lanraren.mapping.ACTION_GEOFENCE_TRANSITION";

    private final AddGeofencesListener listener;
    /**
     * Non-null exactly while a request is in flight; it holds the ids so the later result can name
     * the fences it concerns.
     */
    private String[] pendingIds;

    public AddGeofencesCallback(AddGeofencesListener listener) {
        this.listener = listener;
    }

    public void addGeofences(GoogleApiClient googleApiClient, List<Geofence> geofences) {
        if (pendingIds != null) throw new UnsupportedOperationException("A geofence add request is already in progress");
        String[] ids = new String[geofences.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = geofences.get(i).getRequestId();
        // Set before sending, so a second call made while this one is pending is rejected by the
        // guard above.
        pendingIds = ids;
        try {
            GeofencingRequest request = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofences(geofences)
                    .build();
            LocationServices.GeofencingApi.addGeofences(googleApiClient, request, getPendingIntent()).setResultCallback(this);
        } catch (SecurityException e) {
            pendingIds = null;
            listener.onAddFailure(ids, "Location permission is not granted.");
        } catch (RuntimeException e) {
            pendingIds = null;
            listener.onAddFailure(ids, "The geofence request could not be sent: " + e.getMessage());
        }
    }

    @Override
    public void onResult(Status status) {
        String[] ids = pendingIds;
        // Cleared before the listener runs, so the listener may start another add from inside its
        // callback.
        pendingIds = null;
        if (status.isSuccess()) listener.onAddSuccess(ids);
        else listener.onAddFailure(ids, describe(status.getStatusCode()));
    }

    /**
     * Maps the three Play services geofencing status codes to text; any other code is quoted, so
     * 13 gives "The geofence request failed with code 13.".
     */
    static String describe(int statusCode) {
        switch (statusCode) {
            case 1000: return "Geofences are not available now; location may be switched off.";
            case 1001: return "The app has too many geofences.";
            case 1002: return "Too many pending intents were given for geofences.";
            default: return "The geofence request failed with code " + statusCode + ".";
        }
    }

    /**
     * The one intent every fence of the app fires, so that removal by intent matches it.
     */
    public static PendingIntent getPendingIntent() {
        Context context = MyApplication.instance;
        Intent intent = new Intent(ACTION_GEOFENCE_TRANSITION).setPackage(context.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Play services fills the transition details into the intent, so from API 31 on it must be
        // declared mutable.
        if (Build.VERSION.SDK_INT >= 31) flags |= PendingIntent.FLAG_MUTABLE;
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }
}

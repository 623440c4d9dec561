// Stand-in for Play services' GeofencingEvent (com.google.android.gms.location): the served Play
// services build needs androidx and the Play services app. Reads back the transition and the fence
// that GeofencingApi put in the intent it fired. Written from the app's calls.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.Collections;
import java.util.List;

public final class GeofencingEvent {
    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.transition";
    private static final String EXTRA_REQUEST_ID = "com.google.android.gms.location.request_id";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    static Intent toIntent(int transition, CircularGeofence fence) {
        return new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putExtra(EXTRA_REQUEST_ID, fence.requestId);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    /** An intent that GeofencingApi did not fire carries no transition: that is the one error. */
    public boolean hasError() {
        return !intent.hasExtra(EXTRA_TRANSITION);
    }

    public int getGeofenceTransition() {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public List<Geofence> getTriggeringGeofences() {
        String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
        if (requestId == null) {
            return null;
        }
        return Collections.<Geofence>singletonList(new CircularGeofence(requestId, 0, 0, 0, Long.MAX_VALUE, getGeofenceTransition()));
    }
}

// Stand-in for Play services' GeofencingRequest (com.google.android.gms.location): the served Play
// services build needs androidx and the Play services app. The fences to add and which transition to
// report at once for a device already inside one. Written from the app's calls.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {
    public static final int INITIAL_TRIGGER_ENTER = 1;

    final List<Geofence> geofences;
    final int initialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        this.geofences = geofences;
        this.initialTrigger = initialTrigger;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();
        private int initialTrigger = INITIAL_TRIGGER_ENTER;

        public Builder addGeofence(Geofence geofence) {
            geofences.add(geofence);
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            this.geofences.addAll(geofences);
            return this;
        }

        public Builder setInitialTrigger(int initialTrigger) {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public GeofencingRequest build() {
            if (geofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence has been added to this request.");
            }
            return new GeofencingRequest(new ArrayList<>(geofences), initialTrigger);
        }
    }
}

package com.lanraren.mapping;

import com.google.android.gms.location.Geofence;

/**
 * A stop alert's circular region, kept as JSON by StopAlertCache. The expiry is stored as an
 * absolute time, so it still holds after the entry is read back; a negative duration never
 * expires. Entries are compared by identity.
 */
public class GeofenceEntry {
    String requestId;
    String regionName;
    double latitude;
    double longitude;
    float radius;
    /** Absolute expiry in epoch milliseconds; -1 for never. */
    long expirationTime;
    int transitionTypes;

    public GeofenceEntry(String requestId, String regionName, double latitude, double longitude, float radius, long expirationDuration, int transitionTypes) {
        this.requestId = requestId;
        this.regionName = regionName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationTime = expirationDuration < 0 ? -1 : System.currentTimeMillis() + expirationDuration;
        this.transitionTypes = transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRegionName() {
        return regionName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public boolean isExpired() {
        return expirationTime >= 0 && System.currentTimeMillis() >= expirationTime;
    }

    /**
     * The fence for Play services, running for the time this entry has left.
     */
    public Geofence toGeofence() {
        long duration = expirationTime < 0 ? Geofence.NEVER_EXPIRE : Math.max(0, expirationTime - System.currentTimeMillis());
        return new Geofence.Builder()
                .setRequestId(requestId)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(duration)
                .setTransitionTypes(transitionTypes)
                .build();
    }
}

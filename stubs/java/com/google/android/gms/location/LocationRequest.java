// Stand-in for Play services' LocationRequest (com.google.android.gms.location): the served Play
// services build needs androidx and the Play services app. How often and how finely the fused provider
// asks Android's LocationManager for fixes. Written from the app's calls.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000L;
    float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Every fix comes from the GPS provider, whatever the priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }
}

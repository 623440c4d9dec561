// Stand-in for Google Maps' CircleOptions (com.google.android.gms.maps.model): the served Play services
// maps build needs androidx and the Play services app. Collects a circle's settings for
// GoogleMap.addCircle, written from the app's calls.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }
}

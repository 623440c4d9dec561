// Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model): the served Play services
// maps build needs androidx and the Play services app. Collects a marker's settings for
// GoogleMap.addMarker, written from the app's calls.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }
}

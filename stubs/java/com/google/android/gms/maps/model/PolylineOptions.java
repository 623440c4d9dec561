// Stand-in for Google Maps' PolylineOptions (com.google.android.gms.maps.model): the served Play
// services maps build needs androidx and the Play services app. Collects a line's settings for
// GoogleMap.addPolyline, written from the app's calls.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }
}

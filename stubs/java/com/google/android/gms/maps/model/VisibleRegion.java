// Stand-in for Google Maps' VisibleRegion (com.google.android.gms.maps.model): the served Play services
// maps build needs androidx and the Play services app. The box the map view shows, made by
// Projection.getVisibleRegion, written from the app's calls.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}

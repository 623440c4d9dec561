// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): the served Play services maps
// build needs androidx and the Play services app. A marker kept in its map's list until removed,
// written from the app's calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    private LatLng position;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> markers) {
        this.markers = markers;
        this.position = options.position;
        markers.add(this);
    }

    public void remove() {
        markers.remove(this);
        infoWindowShown = false;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
    }

    public void showInfoWindow() {
        infoWindowShown = markers.contains(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}

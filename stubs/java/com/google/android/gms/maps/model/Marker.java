// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): the served Play services maps
// build needs androidx and the Play services app. A marker kept in its map's list until removed,
// whose info window is the view its map's adapter builds; written from the app's calls.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Marker {
    private final GoogleMap map;
    private final List<Marker> markers;
    private LatLng position;
    private View infoWindow;

    public Marker(MarkerOptions options, List<Marker> markers, GoogleMap map) {
        this.map = map;
        this.markers = markers;
        this.position = options.position;
        markers.add(this);
    }

    public void remove() {
        markers.remove(this);
        infoWindow = null;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
    }

    /** As on the drawn map, one info window is open at a time. */
    public void showInfoWindow() {
        for (Marker other : markers) {
            if (other != this) {
                other.infoWindow = null;
            }
        }
        infoWindow = markers.contains(this) ? map.infoWindowFor(this) : null;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }

    /** Not in the served API: the open info window's view, for a host that cannot see the map. */
    public View getInfoWindowView() {
        return infoWindow;
    }
}

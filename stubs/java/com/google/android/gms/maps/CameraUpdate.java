// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps): the served Play services maps
// build needs androidx and the Play services app. An opaque camera move made by CameraUpdateFactory and
// applied by GoogleMap. Written from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final CameraPosition position;
    final LatLng target;
    final LatLngBounds bounds;
    final int width;
    final int height;
    final int padding;

    CameraUpdate(CameraPosition position, LatLng target, LatLngBounds bounds, int width, int height, int padding) {
        this.position = position;
        this.target = target;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }
}

// Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms.maps): the served Play services
// maps build needs androidx and the Play services app. Makes the camera moves GoogleMap applies.
// Written from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition, null, null, 0, 0, 0);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(null, latLng, null, 0, 0, 0);
    }

    /** Fits the bounds into the map view (or the default size while it has none), less padding pixels. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, null, bounds, 0, 0, padding);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(null, null, bounds, width, height, padding);
    }
}

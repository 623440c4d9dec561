// Stand-in for Google Maps' StreetViewPanoramaOptions (com.google.android.gms.maps): the served Play
// services maps build needs androidx and the Play services app. Street View shows nothing here, so the
// settings change nothing. Written from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

public final class StreetViewPanoramaOptions {
    public StreetViewPanoramaOptions panoramaCamera(StreetViewPanoramaCamera camera) {
        return this;
    }

    public StreetViewPanoramaOptions position(LatLng position, Integer radius) {
        return this;
    }

    public StreetViewPanoramaOptions userNavigationEnabled(boolean enabled) {
        return this;
    }

    public StreetViewPanoramaOptions zoomGesturesEnabled(boolean enabled) {
        return this;
    }

    public StreetViewPanoramaOptions panningGesturesEnabled(boolean enabled) {
        return this;
    }

    public StreetViewPanoramaOptions streetNamesEnabled(boolean enabled) {
        return this;
    }
}

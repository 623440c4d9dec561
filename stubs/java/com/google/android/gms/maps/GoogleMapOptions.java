// Stand-in for Google Maps' GoogleMapOptions (com.google.android.gms.maps): the served Play services
// maps build needs androidx and the Play services app. Map settings for SupportMapFragment.newInstance;
// the plain stand-in map draws nothing, so they change nothing. Written from the app's calls.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public GoogleMapOptions mapType(int mapType) {
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }
}

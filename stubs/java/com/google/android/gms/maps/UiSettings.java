// Stand-in for Google Maps' UiSettings (com.google.android.gms.maps): the served Play services maps
// build needs androidx and the Play services app. The plain stand-in map has no map controls, so these
// settings change nothing. Written from the app's calls.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}

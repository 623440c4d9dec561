// Stand-in for Google Maps' StreetViewPanoramaLocation (com.google.android.gms.maps.model): the served
// Play services maps build needs androidx and the Play services app. Street View shows nothing here, so
// no location is ever handed out; written from the app's calls.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLocation {
    private StreetViewPanoramaLocation() {
    }
}

// Stand-in for Google Maps' OnStreetViewPanoramaReadyCallback (com.google.android.gms.maps): the served
// Play services maps build needs androidx and the Play services app. Written from the app's calls.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}

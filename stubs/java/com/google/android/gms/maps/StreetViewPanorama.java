// Stand-in for Google Maps' StreetViewPanorama (com.google.android.gms.maps): the served Play services
// maps build needs androidx and the Play services app. No imagery is found anywhere, so it shows
// nothing and never reports a panorama location. Written from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {
    StreetViewPanorama() {
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
    }

    public void setPosition(LatLng position, int radius) {
    }

    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
    }

    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }
}

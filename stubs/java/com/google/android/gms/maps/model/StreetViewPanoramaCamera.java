// Stand-in for Google Maps' StreetViewPanoramaCamera (com.google.android.gms.maps.model): the served
// Play services maps build needs androidx and the Play services app. Street View shows nothing here;
// written from the app's calls.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaCamera {
    public final float bearing;

    private StreetViewPanoramaCamera(float bearing) {
        this.bearing = bearing;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private float bearing;

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public StreetViewPanoramaCamera build() {
            return new StreetViewPanoramaCamera(bearing);
        }
    }
}

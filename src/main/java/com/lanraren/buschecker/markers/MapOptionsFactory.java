/*
 * Builds the starting map options: a normal map with the compass and the rotate and tilt gestures
 * on, and the on-screen zoom buttons off. Each call returns a new options object.
 */
package com.lanraren.buschecker.markers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;

public class MapOptionsFactory {
    public static GoogleMapOptions createMapOptions() {
        // Set initial state for the map view
        GoogleMapOptions options = new GoogleMapOptions();

        options.mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(true)
                .rotateGesturesEnabled(true)
                .tiltGesturesEnabled(true)
                .zoomControlsEnabled(false);

        return options;
    }
}

/*
 * Maps each PlacePoint to the marker MarkerFactory made for it, so place markers can be added
 * once, replaced on demand, cleared, and matched back to their point.
 */
package com.lanraren.buschecker.map;

import com.lanraren.android.util.collections.CollectionUtils;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

public class PlacePointMarkerCache {

    /**
     * Keyed by PlacePoint, so whether two points count as the same entry depends on its equals and
     * hashCode.
     */
    private final HashMap<PlacePoint, Marker> markers = new HashMap<>();
    private MarkerFactory markerFactory;

    public PlacePointMarkerCache(MarkerFactory markerFactoryToUse) {
        this.markerFactory = markerFactoryToUse;
    }

    public void putMarker(GoogleMap googleMap, PlacePoint placePoint, boolean force) {

        Marker existing = markers.get(placePoint);

        if (existing != null && force) {
            existing.remove();
            existing = null;
        }

        if (existing == null) {
            Marker newMarker = markerFactory.createPlaceMarker(placePoint, googleMap);
            markers.put(placePoint, newMarker);
        }
    }

    public void clear() {
        for (Marker marker : markers.values()) {
            marker.remove();
        }
        markers.clear();
    }

    public PlacePoint getPlacePoint(Marker markerToMatch) {
        // There is no reverse map, so finding the point for a marker is delegated to
        // CollectionUtils.findKey over markers.
        return CollectionUtils.findKey(markers, markerToMatch);
    }
}

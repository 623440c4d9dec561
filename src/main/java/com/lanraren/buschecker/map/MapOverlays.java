/*
 * Holds one of each map overlay helper for a screen and creates each one lazily on its first get.
 * The helpers that draw markers share one BitmapMarkerFactory icon provider and one MarkerFactory.
 * clearOverlays asks each created helper to remove what it drew and skips helpers that were never
 * requested.
 */
package com.lanraren.buschecker.map;

import android.content.Context;

import com.lanraren.buschecker.markers.BitmapMarkerFactory;

public class MapOverlays {

    private Context context;
    private BitmapMarkerFactory iconProvider;
    private LocationDotOverlay locationDot;

    private MarkerFactory markerFactory;
    private MarkerCache routeOverlays;
    private MarkerManager markerManager;
    private SnappedLocationMarker zoneOverlays;
    private PolylineOverlays polylineOverlays;
    private CircleOverlays circleOverlays;
    private PlacePointMarkerCache stopOverlays;

    /**
     * getRouteOverlays and getStopOverlays read the markerFactory field directly and rely on this
     * constructor having set it.
     */
    public MapOverlays(Context context) {
        this.context = context;
        this.iconProvider = new BitmapMarkerFactory(this.context);
        this.markerFactory = new MarkerFactory(this.iconProvider);
    }

    public void clearOverlays() {
        if (routeOverlays != null) {
            routeOverlays.removeAll();
        }
        if (markerManager != null) {
            markerManager.clearMarkers();
        }
        if (zoneOverlays != null) {
            zoneOverlays.remove();
        }
        if (polylineOverlays != null) {
            polylineOverlays.clearPolylines();
        }
        if (circleOverlays != null) {
            circleOverlays.clearCircles();
        }
        // The location dot is only hidden, not discarded, so getLocationDot returns the same
        // object and showOnMap can display it again.
        if (locationDot != null) {
            locationDot.hideFromMap();
        }
        if (stopOverlays != null) {
            stopOverlays.clear();
        }
    }

    /**
     * Recreates the factory only if the field is null; since the constructor already sets it, this
     * normally returns that same instance.
     */
    public MarkerFactory getMarkerFactory() {
        if (markerFactory == null) {
            markerFactory = new MarkerFactory(iconProvider);
        }
        return markerFactory;
    }

    public MarkerCache getRouteOverlays() {
        if (routeOverlays == null) {
            routeOverlays = new MarkerCache(markerFactory);
        }
        return routeOverlays;
    }

    public MarkerManager getMarkerManager() {
        if (markerManager == null) {
            markerManager = new MarkerManager(iconProvider);
        }
        return markerManager;
    }

    public SnappedLocationMarker getZoneOverlays() {
        if (zoneOverlays == null) {
            zoneOverlays = new SnappedLocationMarker();
        }
        return zoneOverlays;
    }

    public PolylineOverlays getPolylineOverlays() {
        if (polylineOverlays == null) {
            polylineOverlays = new PolylineOverlays();
        }
        return polylineOverlays;
    }

    public CircleOverlays getCircleOverlays() {
        if (circleOverlays == null) {
            circleOverlays = new CircleOverlays();
        }
        return circleOverlays;
    }

    public LocationDotOverlay getLocationDot() {
        if (locationDot == null) {
            // Uses the no-argument constructor, so the dot fetches the rotation sensor and can
            // show a heading.
            locationDot = new LocationDotOverlay();
        }
        return locationDot;
    }

    public PlacePointMarkerCache getStopOverlays() {
        if (stopOverlays == null) {
            stopOverlays = new PlacePointMarkerCache(markerFactory);
        }
        return stopOverlays;
    }
}

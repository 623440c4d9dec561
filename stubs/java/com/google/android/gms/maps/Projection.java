// Stand-in for Google Maps' Projection (com.google.android.gms.maps): the served Play services maps
// build needs androidx and the Play services app. Web-Mercator maths (256 dp world at zoom 0) from the
// camera target and zoom and the map view's size, as GoogleMap hands it out. Written from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;
    private final CameraPosition camera;
    private final float widthDp;
    private final float heightDp;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public VisibleRegion getVisibleRegion() {
        double scale = 256.0 * Math.pow(2.0, camera.zoom);
        double halfWidth = widthDp / 2.0 / scale;
        double halfHeight = heightDp / 2.0 / scale;
        double x = worldX(camera.target.longitude);
        double y = worldY(camera.target.latitude);
        double north = latitude(Math.max(0.0, y - halfHeight));
        double south = latitude(Math.min(1.0, y + halfHeight));
        double west = -180.0;
        double east = 180.0 - 1e-9;
        if (halfWidth < 0.5) {
            west = longitude(x - halfWidth);
            east = longitude(x + halfWidth);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /** The camera that shows the bounds as large as fits in a view of this size, less padding. */
    static CameraPosition fit(LatLngBounds bounds, float widthDp, float heightDp) {
        double west = worldX(bounds.southwest.longitude);
        double east = worldX(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0;
        }
        double north = worldY(bounds.northeast.latitude);
        double south = worldY(bounds.southwest.latitude);
        double zoom = Math.min(log2(Math.max(1f, widthDp) / 256.0 / (east - west)), log2(Math.max(1f, heightDp) / 256.0 / (south - north)));
        zoom = Math.max(2.0, Math.min(21.0, zoom));
        return new CameraPosition(new LatLng(latitude((north + south) / 2.0), longitude((west + east) / 2.0)), (float) zoom, 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    // longitude to 0..1 across the world, west to east
    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    // latitude to 0..1 down the world, north to south
    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    private static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }
}

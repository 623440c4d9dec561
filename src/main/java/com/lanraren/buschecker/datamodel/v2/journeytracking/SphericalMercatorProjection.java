package com.lanraren.buschecker.datamodel.v2.journeytracking;

import com.lanraren.buschecker.datamodel.v2.ProjectedLatLng;
import com.google.android.gms.maps.model.LatLng;

/**
 * Spherical mercator projection aka Google Earth Coordinates
 */
public class SphericalMercatorProjection {

    /** width of the projected world in map units */
    static final double WORLD_WIDTH = 256;


    /**
     * convert to our version
     * @param latLng
     * @return
     */
    public static FATMapPoint ToMapPoint(LatLng latLng) {
        // Normalise to the unit world, using radians for the sine
        double x = latLng.longitude / 360.0d + 0.5;
        // Uses the Mercator latitude formula, so y reaches infinity at ±90° and must be kept away
        // from the poles. The equator gives 0.5, and latitude 85.05° gives about 0.
        double y = 0.5 - 0.5 * Math.log((1 + Math.sin(Math.toRadians(latLng.latitude))) / (1 - Math.sin(Math.toRadians(latLng.latitude)))) / (2 * Math.PI);

        // Convert to pixels
        x *= WORLD_WIDTH;
        y *= WORLD_WIDTH;

        return new FATMapPoint(x, y);
    }

    /**
     * convert to googlemapsish format.
     * @param mapPoint
     * @return
     */
    public static ProjectedLatLng ToProjectedLatLng(FATMapPoint mapPoint) {
        // Normalise world point
        double x = (mapPoint.getX() / WORLD_WIDTH) - 0.5;
        double y = 0.5 - (mapPoint.getY() / WORLD_WIDTH);

        // Convert radians to degrees
        double latitude = 90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
        double longitude = 360 * x;

        return new ProjectedLatLng(latitude, longitude);
    }
}

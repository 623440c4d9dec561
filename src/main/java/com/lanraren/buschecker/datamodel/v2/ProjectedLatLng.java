/*
 * Pairs a LatLng with its spherical Mercator map point. The map point is computed on the first
 * getMapPoint call and cached. distanceBetween gives the distance in metres through
 * Location.distanceBetween.
 */
package com.lanraren.buschecker.datamodel.v2;

import android.location.Location;

import com.lanraren.buschecker.datamodel.v2.journeytracking.FATMapPoint;
import com.lanraren.buschecker.datamodel.v2.journeytracking.SphericalMercatorProjection;
import com.google.android.gms.maps.model.LatLng;

public class ProjectedLatLng {
    private LatLng mLatLng;
    private FATMapPoint mMapPoint;

    public ProjectedLatLng(double lat, double lng) {
        this(new LatLng(lat, lng));
    }

    public ProjectedLatLng(LatLng latlng) {
        mLatLng = latlng;
        mMapPoint = null;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public FATMapPoint getMapPoint() {
        if (mMapPoint == null) {
            mMapPoint = SphericalMercatorProjection.ToMapPoint(getLatLng());
        }

        return mMapPoint;
    }

    public static double distanceBetween(ProjectedLatLng a, ProjectedLatLng b) {
        // If either point is null the result is 0, the same as for two points at the same spot.
        if ((a == null) || (b == null)) {
            return 0d;
        }

        float[] r = new float[1];
        Location.distanceBetween(a.getLatLng().latitude, a.getLatLng().longitude, b.getLatLng().latitude, b.getLatLng().longitude, r);
        return r[0];
    }
}

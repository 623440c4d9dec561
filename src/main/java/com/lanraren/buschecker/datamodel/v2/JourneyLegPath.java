/*
 * Turns an encoded polyline into a list of ProjectedLatLng points and measures it. The point list
 * and the total length in metres are each computed once, then cached. getLatLngForPercent walks
 * the segments and adds up their distances to find the position at a given percentage of the
 * length. A null or empty polyline gives an empty point list, a length of 0 and null positions.
 */
package com.lanraren.buschecker.datamodel.v2;

import android.location.Location;
import android.text.TextUtils;

import com.lanraren.buschecker.map.PolylineOverlays;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class JourneyLegPath {
    /**
     * Stays null until the first getProjectedLatLngs call fills it.
     */
    private transient List<ProjectedLatLng> projectedLatLngs = null;
    private transient String mPolyline;
    private transient Double pathLength;

    public JourneyLegPath(String polyline) {
        mPolyline = polyline;
    }

    public List<LatLng> getCoordinates() {
        ArrayList<LatLng> coordinates = new ArrayList<>();
        for (ProjectedLatLng latlng : getProjectedLatLngs()) {
            coordinates.add(latlng.getLatLng());
        }

        return coordinates;
    }

    /**
     * Decoding goes through PolylineOverlays.decodePolyline. When the polyline is empty, an empty
     * list is cached, so decoding is not tried again.
     */
    public List<ProjectedLatLng> getProjectedLatLngs() {
        if (projectedLatLngs == null) {
            List<LatLng> latlngs;

            if (!TextUtils.isEmpty(mPolyline)) {
                latlngs = PolylineOverlays.decodePolyline(mPolyline);
            }
            else{
                latlngs = new ArrayList<>();
            }

            projectedLatLngs = new ArrayList<>();
            for (LatLng latLng : latlngs) {
                ProjectedLatLng p = new ProjectedLatLng(latLng);
                projectedLatLngs.add(p);
            }
        }

        return projectedLatLngs;
    }

    public Double getPathLength() {
        // The sum is computed once. Later calls return the cached value even if the point list
        // were to change.
        if (pathLength == null) {
            pathLength = calculateTotalDistanceAlongProjectedLatLngs(getProjectedLatLngs());
        }
        return pathLength;
    }

    public LatLng getLatLngForPercent(float percent, boolean interpolate) {

        Double pathLength = getPathLength();
        if (pathLength == null) {
            return null;
        }

        // Percent runs over 0 to 100. For example, a 2000 m path at 25 percent gives a target of
        // 500 m along the path.
        double distanceToFind = (pathLength * percent) / 100d;

        List<ProjectedLatLng> projectedLatLngList = getProjectedLatLngs();
        // With fewer than two points there is no segment to walk, so there is no position to
        // return.
        if ((projectedLatLngList == null) || projectedLatLngList.size() <= 1) {
            return null;
        }

        double distanceSoFar = 0d;
        float[] r = new float[1];

        LatLng prevPoint = projectedLatLngList.get(0).getLatLng();
        for (int i = 1; i < projectedLatLngList.size(); i++) {
            LatLng latLng = projectedLatLngList.get(i).getLatLng();

            Location.distanceBetween(prevPoint.latitude, prevPoint.longitude, latLng.latitude, latLng.longitude, r);

            // A segment is skipped while its end lies before the target. Example: with segments of
            // 300 m and 400 m and a target of 500 m, the first is skipped (300 < 500, so 300 m so
            // far) and the second is chosen because 300 + 400 reaches 500.
            if (r[0] + distanceSoFar < distanceToFind) {
                distanceSoFar += r[0];
                prevPoint = latLng;
                continue;
            }

            if (interpolate) {
                // interpolate between these two points
                LatLng a = prevPoint;
                LatLng b = latLng;

                double distAlongThisSegmentToTarget = distanceToFind - distanceSoFar;

                // fraction of this segment up to the target
                double fracBetweenPoints = r[0] > 0 ? distAlongThisSegmentToTarget / r[0] : 0d;

                // The interpolation is linear in degrees of latitude and longitude, not along the
                // great circle that distanceBetween measures.
                double interpLat = a.latitude + (b.latitude - a.latitude) * fracBetweenPoints;
                double interPLon = a.longitude + (b.longitude - a.longitude) * fracBetweenPoints;
                LatLng finalLatLng = new LatLng(interpLat, interPLon);
                return finalLatLng;
            }

            // without interpolation the start of the segment is returned
            return prevPoint;
        }

        // This is reached only when the target lies beyond the summed length, as with a percent
        // above 100.
        return null;
    }

    /**
     * Adds up Location.distanceBetween in metres over consecutive pairs. Null input or fewer than
     * two points gives 0.
     */
    public static double calculateTotalDistanceAlongProjectedLatLngs(List<ProjectedLatLng> projectedLatLngList) {
        if ((projectedLatLngList == null) || projectedLatLngList.size() <= 1) {
            return 0d;
        }

        double totalDistance = 0d;
        float[] r = new float[1];
        LatLng prevPoint = projectedLatLngList.get(0).getLatLng();
        for (int i = 1; i < projectedLatLngList.size(); i++) {
            LatLng latLng = projectedLatLngList.get(i).getLatLng();
            Location.distanceBetween(prevPoint.latitude, prevPoint.longitude, latLng.latitude, latLng.longitude, r);
            totalDistance += r[0];
            prevPoint = latLng;
        }

        return totalDistance;
    }
}

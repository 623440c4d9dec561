package com.lanraren.buschecker.datamodel.v2.journeytracking;

import com.lanraren.buschecker.datamodel.v2.ProjectedLatLng;
import com.google.android.gms.maps.model.LatLng;

/**
 * A point on a tracked journey, with its position relative to the journey:
 * * the distance along the path and along the leg
 * * the index of the leg
 * * the index of the stopCall point
 */
public class JourneyTrackingPoint implements IXYPoint {
    /**
     * Nullable wrapper types are used so that a missing value stays distinct from zero.
     */
    public Double distanceAlongPath;  // can be null for 'no real data'
    public Double distanceAlongLeg; // can be null for 'no real data'

    // Recall Integer can be null
    public Integer legIndex;
    // Recall Integer can be null
    public Integer stopCallIndex;

    public Double percentageAlongLeg;  // can be null for 'no real data'

    /**
     * position of this point, with its mercator projection
     */
    public ProjectedLatLng projectedLatLng;

    /**
     * Both coordinates need projectedLatLng to be set; while it is null these calls throw
     * NullPointerException.
     */
    public double getX() {
        return projectedLatLng.getMapPoint().getX();
    }

    public double getY() {
        return projectedLatLng.getMapPoint().getY();
    }

    /**
     * used to convert to something that is compatible with GoogleMaps
     * @return
     */
    public LatLng getLatLng() {
        return projectedLatLng.getLatLng();
    }
}

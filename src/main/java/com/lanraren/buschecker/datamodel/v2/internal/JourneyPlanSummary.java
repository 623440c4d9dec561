/*
 * Holds the origin and destination of a directions request plus its creation time in epoch
 * milliseconds. Two summaries are equal when both endpoints match under PlacePoint.nearlyEquals;
 * addedAt and isFavourite play no part.
 */
package com.lanraren.buschecker.datamodel.v2.internal;

import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;

import java.util.Date;

/**
 * Basic details of a specific journey request.
 */
public class JourneyPlanSummary {
    public PlacePoint origin;
    public PlacePoint destination;
    /**
     * Because it is transient, standard Java serialization skips this flag, and so does Gson by
     * default.
     */
    public transient boolean isFavourite;
    public long addedAt;

    public JourneyPlanSummary(DirectionsRequest directionsRequest) {
        origin = directionsRequest.origin;
        destination = directionsRequest.destination;

        addedAt = new Date().getTime();
    }

    @Override
    public boolean equals(Object other) {
        boolean result;
        if (this == other) {
            result = true;
        }
        else if (other == null) {
            result = false;
        }
        else if (getClass() != other.getClass()) {
            result = false;
        }
        else {
            JourneyPlanSummary that = (JourneyPlanSummary) other;
            // addedAt is not compared, so a summary made later for the same endpoints counts as
            // equal.
            result = PlacePoint.nearlyEquals(origin, that.origin)
                     && PlacePoint.nearlyEquals(destination, that.destination);
        }
        return result;
    }
}
